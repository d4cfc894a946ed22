package de.welbevex.iqvokabeltrainer.host;

import java.io.IOException;

import standin.ContentServer;
import standin.PushServer;

/**
 * The stand-ins from stubs/ serving on this machine, fresh for each run: the content server with
 * the vocable images and the push server.
 */
public class StandIns implements AutoCloseable {
	public final ContentServer content = new ContentServer();
	public final PushServer push = new PushServer();

	public StandIns() throws IOException {
		content.start();
		push.start();
	}

	@Override
	public void close() {
		content.stop();
		push.stop();
	}
}
