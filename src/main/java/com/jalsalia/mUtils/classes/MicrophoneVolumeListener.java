package com.jalsalia.mUtils.classes;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class MicrophoneVolumeListener {

	private File path;
	private MediaRecorder recorder;
	private int recordingDuration;
	private MWTimer timer;
	// the recorder is restarted after this many milliseconds of recording
	private final int maximumRecordingDuration = 2500;
	private MicrophoneVolumeListenerDelegate delegate;
	private double amplitude;
	// false while prepare has failed, e.g. with the microphone busy; the next restart tries again
	private boolean started;

	public MicrophoneVolumeListener() {
	}

	/**
	 * If prepare() fails, the error is logged and start() is skipped, so the recorder stays
	 * unstarted; the ticks then read no amplitude and stopMediaRecorder only releases it.
	 */
	public void prepareAndStartMediaRecorder(MediaRecorder recorder) {
		boolean success = true;
		try {
			recorder.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		if (success) {
			recorder.start();
		}
		started = success;

	}

	private void createMediaRecorder() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		recorder.setOutputFile(path.getAbsolutePath());
		prepareAndStartMediaRecorder(recorder);
		// Restarts the timer that restartMediaRecorder stopped; on the first call the timer is
		// already running, so this does nothing.
		timer.start();
	}

	public void stopMediaRecorder() {
		this.timer.stop();
		if (started) {
			recorder.stop();
		}
		recorder.release();

		// The temporary file is removed on every cycle, so recordings never accumulate.
		boolean deleted = path.delete();
		if (!deleted) {
			LOG.w(MicrophoneVolumeListener.class, "tmp file " + path + " could not be deleted!");
		}
	}

	private void restartMediaRecorder() {
		stopMediaRecorder();
		createMediaRecorder();
		// Reset after the new recorder starts, so it counts milliseconds of the current recording
		// only.
		this.recordingDuration = 0;
	}

	public MicrophoneVolumeListener start(final int updateDelay) {
		// Every cycle reuses one file in the activity's private directory.
		File directory = MWActivity.getCurrentRunningActivity().getDir("", Context.MODE_PRIVATE);
		path = new File(directory, "tmp_audio_record.dat");
		timer = new MWTimer(updateDelay, true, new MWTimer.MWTimerDelegate() {
			@Override
			public void onTimerTick(MWTimer timer) {
				int ampl = started ? recorder.getMaxAmplitude() : 0;
				// Scales to 0..1 by the 16-bit maximum, e.g. 16384 gives about 0.5.
				final double amplitudeRelative = ampl / ((double) Short.MAX_VALUE);
				// A reading of 0 is dropped, so the delegate hears only non-zero values and
				// amplitude keeps the last one.
				if (amplitudeRelative > 0) {
					amplitude = amplitudeRelative;
					Log.v("MicInfoService", "amplitude: " + ampl + " rel == " + amplitudeRelative);
					if (delegate != null) {
						delegate.microphoneVolumeListenerDidChangeValue(MicrophoneVolumeListener.this, amplitude);
					}
				}

				// handle recording time constraint of MediaRecorder
				recordingDuration += updateDelay;
				// With updateDelay 300 the recorder restarts after 9 ticks (2700 ms), since 8
				// ticks reach only 2400.
				if (recordingDuration >= maximumRecordingDuration) {
					restartMediaRecorder();
				}
			}
		});
		createMediaRecorder();
		return this;
	}

	public interface MicrophoneVolumeListenerDelegate {
		public void microphoneVolumeListenerDidChangeValue(MicrophoneVolumeListener micInfoSender, double amplitude);
	}

	public MicrophoneVolumeListener setDelegate(
			MicrophoneVolumeListenerDelegate delegate) {
		this.delegate = delegate;
		return this;
	}
}
