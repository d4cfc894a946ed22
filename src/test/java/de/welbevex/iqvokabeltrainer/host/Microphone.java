/*
 * A Robolectric shadow of MediaRecorder whose settings and counters are static, so a test sets
 * level and busy and reads recording without holding the recorder. prepare copies busy into failed
 * for that one recorder, so its getMaxAmplitude keeps throwing even after busy is cleared. start
 * raises recording and writes the output file, and stop lowers it.
 */
package de.welbevex.iqvokabeltrainer.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's microphone: while it records it hears the given level, and a recording writes its
 * output file, as on a device.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
	public static int level;
	public static int recording;
	/** Another app holds the microphone: preparing fails and leaves the recorder in its error state. */
	public static boolean busy;
	private boolean failed;

	@Override
	@Implementation
	protected void prepare() {
		failed = busy;
		if (failed) {
			throw new IllegalStateException("microphone busy");
		}
		super.prepare();
	}

	@Implementation
	protected int getMaxAmplitude() {
		if (failed) {
			throw new IllegalStateException("getMaxAmplitude in the error state");
		}
		return level;
	}

	@Override
	@Implementation
	protected void start() {
		super.start();
		recording++;
		// recording is already raised when this write runs, so it stays raised if the write
		// throws. The six fixed bytes replace any earlier content at the path given to
		// setOutputFile.
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n'});
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	@Implementation
	protected void stop() {
		// Checking the shadow's own state means only a recorder that was started can lower
		// recording, and a second stop throws instead of counting down twice.
		if (getState() != STATE_RECORDING) {
			throw new IllegalStateException("stop without recording");
		}
		super.stop();
		recording--;
	}
}
