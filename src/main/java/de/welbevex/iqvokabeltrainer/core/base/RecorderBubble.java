/*
 * Records the user repeating a vocable. start plays the vocable's sound, and only when that
 * finishes does recording begin to a fixed cache file, along with a 33 ms timer. Each tick redraws
 * the elapsed-time fill and stops the recording once the duration has passed; a tap on the image
 * stops it early. stop notifies the delegate, and playRecordedFile plays the vocable's sound again
 * followed by the recording.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalsalia.mUtils.AudioRecordUtils;
import com.jalsalia.mUtils.AudioUtils;
import com.jalsalia.mUtils.FileUtils;
import com.jalsalia.mUtils.MathUtils;
import com.jalsalia.mUtils.MediaPlayerUtils;
import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.classes.MWTimer;

import de.welbevex.iqvokabeltrainer.core.R;

import java.io.File;

public class RecorderBubble extends LinearLayout {

	public RecorderBubbleDelegate delegate = null;
	private View progressView;
	private MWTimer timer;
	private long startTime = 0;
	private String recordingFile = null;
	private AudioRecordUtils.AudioRecorder audioRecorder;

	public RecorderBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.recorder_bubble, this);
		setWillNotDraw(false);
		progressView = findViewById(R.id.recorderbubble_ProgressView);
		progressView.setVisibility(View.INVISIBLE);

		findViewById(R.id.recorderBubble_imageView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
			}
		});
	}

	/**
	 * Recording length in milliseconds, compared with the wall-clock time since startTime.
	 */
	private long recordDuration;

	private Vocable vocable;

	private void startProgress(final Context context) {
		startTime = System.currentTimeMillis();
		audioRecorder.start();
		progressView.setVisibility(View.VISIBLE);
		timer = new MWTimer(33L, true, new MWTimer.MWTimerDelegate() {

			@Override
			public void onTimerTick(MWTimer timer) {
				invalidate();
				if (getElapsedTime() >= recordDuration) {
					stop();
				}
			}
		});
	}

	public void start(final Context context, Vocable vocable, long duration) {
		this.vocable = vocable;
		this.recordDuration = duration;
		progressView.setVisibility(View.INVISIBLE);

		// Every start uses the same file name, so each recording targets the same file as the
		// previous one.
		recordingFile = FileUtils.getExternalCacheDir(context) + "vocableRecording.3gp";
		System.out.println("recording to file " + recordingFile);
		audioRecorder = new AudioRecordUtils.AudioRecorder(recordingFile);

		AudioUtils.play(context, vocable.getSoundId(context), new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				startProgress(context);
			}
		});
	}

	private long getElapsedTime() {
		return System.currentTimeMillis() - startTime;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int sizeComplete = getWidth();
		// Example: 1500 ms into a 3000 ms recording on a 400-pixel bubble gives a 200-pixel fill.
		// The fill stays hidden until recording starts.
		double currentProgress = ((double) getElapsedTime()) / ((double) recordDuration);
		int sizeCurrentProgress = MathUtils.round(sizeComplete * currentProgress);
		ViewUtils.setWidth(progressView, sizeCurrentProgress);
	}

	private void handleDelegateFinishRecord() {
		if (delegate != null) {
			delegate.recorderBubbleDidFinishRecording(this, vocable);
		}
	}

	public void stop() {
		// timer is non-null only between startProgress and the first stop. Repeated stops, or a
		// tap before recording begins, therefore do nothing.
		if (timer != null) {
			timer.stop();
			timer = null;
			audioRecorder.stop();

			handleDelegateFinishRecord();
			progressView.setVisibility(View.VISIBLE);
		}
	}

	public void deleteRecordedFile() {
		if (recordingFile != null) {
			new File(recordingFile).delete();
			recordingFile = null;
		}
	}

	public boolean canPlayRecordedFile() {
		if (recordingFile != null) {
			File file = new File(recordingFile);
			return file.exists();
		} else {
			return false;
		}
	}

	public boolean playRecordedFile(final MediaPlayer.OnCompletionListener onCompletionListener) {
		// Returns true without looking at the file; canPlayRecordedFile is the check for that. It
		// needs vocable to have been set by an earlier start.
		AudioUtils.play(getContext(), vocable.getSoundId(getContext()), new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				MediaPlayerUtils.play(recordingFile, onCompletionListener);
			}
		});
		return true;
	}

	public interface RecorderBubbleDelegate {
		public void recorderBubbleDidFinishRecording(RecorderBubble recorderBubble, Vocable vocable);

	}

	/**
	 * dismiss and show only change visibility and do not stop a recording in progress.
	 */
	public void dismiss() {
		setVisibility(INVISIBLE);
	}
	
	public void show() {
		setVisibility(VISIBLE);
	}

}
