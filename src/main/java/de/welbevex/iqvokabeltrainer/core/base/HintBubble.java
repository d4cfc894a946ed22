/*
 * Full-screen modal overlay that shows a caption and text once per screen class. That it was shown
 * is remembered by a settings flag keyed by "hintBubble" plus the context's simple class name.
 * Tapping the root layout or pressing back hides it. Hiding dismisses the running activity's modal
 * view, which BaseActivity takes as the signal to start its content.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.backButtonHelper.BackStackTask;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.mUtils.classes.MWSettingsManager;

import de.welbevex.iqvokabeltrainer.core.R;

public class HintBubble extends FrameLayout implements BackStackTask {
	public static final String hintBubblePrefixString = "hintBubble";
	private TextView textView;
	private TextView captionTextView;
	private Context mContext;
	/**
	 * Tracks whether hide has run since the last show. runBackStackTask reports this, so back
	 * handling can tell whether the bubble was still showing.
	 */
	boolean isHidden = false;

	public HintBubble(Context context) {
		super(context);
		init(context);
	}

	public HintBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HintBubble(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		View.inflate(context, R.layout.hint_bubble, this);
		textView = (TextView) findViewById(R.id.hintbubble_text);
		captionTextView = (TextView) findViewById(R.id.hintbubble_caption);

		findViewById(R.id.hintbubble_rootlayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		ViewUtils.matchParent(this);
	}

	public TextView getTextView() {
		return textView;
	}

	public TextView getCaptionTextView() {
		return captionTextView;
	}

	public void hide() {
		isHidden = true;
		MWActivity.getCurrentRunningActivity().dismissModalView();
		setVisibility(GONE);
	}

	private void show() {
		isHidden = false;
		ViewUtils.presentViewModally(this, MWActivity.getCurrentRunningActivity());
		MWActivity.getCurrentRunningActivity().addBackStackTask(this, this);
	}

	@Override
	public boolean runBackStackTask() {
		boolean wasVisible = !isHidden;
		hide();
		return wasVisible;
	}

	public boolean show(Context context, String caption, String text) {
		String tag = hintBubblePrefixString + context.getClass().getSimpleName();
		boolean wasShownBefore = MWSettingsManager.getBool(tag);

		// While the favorites category is selected and the favorites list is empty, the hint is
		// shown regardless of the flag.
		boolean showDueToBug = CommunicationHelper.selectedCategoryIsFavorites()
				&& Vocables.getFavorites(MWActivity.getCurrentRunningActivity()).isEmpty();

		// Example: a second visit to the same screen, with some favorites saved, returns false
		// without presenting anything.
		if (!wasShownBefore || showDueToBug) {
			// only remember the hint as shown when it was not forced by empty favorites
			if (!showDueToBug) {
				MWSettingsManager.setValue(tag, true);
			}
			textView.setText(text);
			captionTextView.setText(caption);

			show();
			return true;
		} else {
			return false;
		}
	}
}
