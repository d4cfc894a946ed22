/*
 * Constructing a StandIns starts content, push and licence in that order, and close stops them in
 * the same order. Using it in try-with-resources therefore ties the servers' lifetime to one
 * block.
 */
package de.welbevex.iqvokabeltrainer.host;

import standin.ContentServer;
import standin.LicenceServer;
import standin.PushServer;

/**
 * The stand-ins from stubs/ serving on this machine, fresh for each run: the content server with
 * the vocable images, the push server and the licence server.
 */
public class StandIns implements AutoCloseable {
	public final ContentServer content = new ContentServer();
	public final PushServer push = new PushServer();
	public final LicenceServer licence = new LicenceServer();

	public StandIns() throws Exception {
		content.start();
		push.start();
		licence.start();
	}

	@Override
	public void close() {
		content.stop();
		push.stop();
		licence.stop();
	}
}
