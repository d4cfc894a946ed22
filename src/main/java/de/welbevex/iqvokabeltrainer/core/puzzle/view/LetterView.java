/*
 * Shows one upper-cased character in a cell inflated from a layout with a text view and two
 * feedback images. Clicks reach the delegate only while the view is enabled and holds a non-empty
 * character. setEnabled recolors the text for its two states, and animate briefly shows the
 * correct or wrong image, fading it out over 500 ms before hiding it again.
 */
package de.welbevex.iqvokabeltrainer.core.puzzle.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalia.mUtils.animations.AnimationEndListener;

import de.welbevex.iqvokabeltrainer.core.R;

/**
 * View für ein einzelnes Zeichen.
 */
public class LetterView extends LinearLayout {

	public interface LetterViewDelegate {
		void clickedOnLetterView(LetterView letterView);
	}

	private TextView textView;
	private ImageView correctImageView;
	private ImageView wrongImageView;
	private String character;

	public LetterViewDelegate delegate;

	public LetterView(Context context) {
		super(context);

		// init layout
		inflate(context, R.layout.letterview, this);
		textView = (TextView) findViewById(R.id.letterView_textView);
		correctImageView = (ImageView) findViewById(R.id.letterview_correctImageView);
		wrongImageView = (ImageView) findViewById(R.id.letterview_wrongImageView);

		// Must run after the lookups above, because the overridden setEnabled recolors textView.
		setEnabled(true);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 17));

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null character passes this check, because it is only compared to the empty
				// string, and stays null until setCharacter is first called.
				if (LetterView.this.isEnabled() && !"".equals(character)) {
					if (delegate != null) {
						delegate.clickedOnLetterView(LetterView.this);
					}
				}
			}
		});
	}

	public void setCharacter(String c) {
		// A null argument throws here, and upper-casing means getCharacter returns upper case once
		// a character is set.
		character = c.toUpperCase();
		textView.setText(character);
	}

	public String getCharacter() {
		return character;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		textView.setBackgroundColor(enabled ? Color.LTGRAY : Color.GRAY);
		textView.setTextColor(enabled ? Color.BLACK : Color.WHITE);
	}

	public void animate(boolean isCorrect) {
		// fade image
		Animation fadeAnimation = new AlphaAnimation(1, 0);
		fadeAnimation.setDuration(500);

		// determine visible image
		final View feedbackView = isCorrect ? correctImageView : wrongImageView;
		
		// set listener to set visibility back when animation finishes
		fadeAnimation.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// An AlphaAnimation without fill-after returns the view to full opacity when it
				// ends, so the image is hidden here to keep it from reappearing.
				feedbackView.setVisibility(View.INVISIBLE);
			}
		});

		
		feedbackView.setVisibility(VISIBLE);
		feedbackView.startAnimation(fadeAnimation);
	}
}
