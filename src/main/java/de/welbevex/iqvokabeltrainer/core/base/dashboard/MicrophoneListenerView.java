/*
 * Progress bar that shows the live microphone volume. The constructor starts a
 * MicrophoneVolumeListener with this view as its delegate, and each reported value goes straight
 * to setProgress until stopListening stops the recorder.
 */
package de.welbevex.iqvokabeltrainer.core.base.dashboard;

import android.content.Context;
import android.util.AttributeSet;

import com.jalsalia.mUtils.BitmapUtils;
import com.jalsalia.mUtils.classes.MicrophoneVolumeListener;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.ProgressBar;

public class MicrophoneListenerView extends ProgressBar implements MicrophoneVolumeListener.MicrophoneVolumeListenerDelegate {

	
	private MicrophoneVolumeListener microphoneVolumeListener;

	/**
	 * Creates a new {@link MicrophoneListenerView}.
	 *  
	 * @param context the context
	 * @param attrs the attributes
	 */
	public MicrophoneListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
         // The listener is not started in the layout editor, so the field stays null there.
         if (!isInEditMode()) {
             microphoneVolumeListener = new MicrophoneVolumeListener().setDelegate( this ).start(100);
        }
        // Set outside the check above, so the editor preview still shows the scale image.
        setProgressImage(BitmapUtils.getBitmap(context, R.drawable.microphone_scala));
	}
	
	/**
	 * Stops the internal media recorder.
	 */
	public void stopListening() {
		microphoneVolumeListener.stopMediaRecorder();
	}

	@Override
	public void microphoneVolumeListenerDidChangeValue(
			MicrophoneVolumeListener mvl, double value) {
		setProgress(value);
	}
}
