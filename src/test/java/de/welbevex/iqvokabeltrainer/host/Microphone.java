package de.welbevex.iqvokabeltrainer.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/** The device's microphone: a recording writes its output file, as on a device. */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

	@Override
	@Implementation
	protected void start() {
		super.start();
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n'});
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
