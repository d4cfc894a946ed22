/*
 * A menu tile that inflates its layout, shows a background image, caption and point labels, and
 * covers itself with a lock overlay when locked. Clicks go to the delegate with the tile's ID when
 * unlocked and open the full-version purchase alert when locked. The lock state lives only in the
 * lock view's visibility, so getLockStatus reads back what setLockStatus decided. destroy drops
 * the delegate and releases the image.
 */
package de.welbevex.iqvokabeltrainer.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalia.mUtils.ImageViewUtils;
import com.jalsalia.mUtils.SharedPreferencesUtils;
import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.classes.MWActivity;

import de.welbevex.iqvokabeltrainer.utils.FullVersionUtils;

public class MenueButtonView extends LinearLayout {
	//inner types
	public static interface MenueButtonDelegate {
		/**
		 * ID is the value given to the constructor, which MenueActivity uses as a category index.
		 */
		public void menueButtonViewDidSelect(MenueButtonView sender, int ID);
	}
	
	//static
	private static final int MIN_LENGTH_OF_POINTS_TEXT = 5;
	
	//delegate
	public MenueButtonDelegate delegate;
	
	//text
	private TextView captionTextView;
	private TextView imageSubtitleTextView;
	private TextView maxPointsTextView;
	private TextView currentPointsTextview;
	
	//gui
	private ImageView imageView;
	private ViewGroup lockView;
	
	//other
	private int ID;
	
	
	//
	// creation / destruction
	//
	
	public void destroy() {
		// With the delegate null, later clicks on an unlocked tile do nothing, since the click
		// handler checks for null.
		delegate = null;
		ImageViewUtils.recycle(imageView);
		ViewUtils.removeFromSuperViewGroup(this);
		this.destroyDrawingCache();
	}
	
	public MenueButtonView(Context context, int ID, MenueButtonDelegate delegate, String backgroundImageName, double relativeSize) {
		super(context);
		
		//view/text
		View.inflate(context, R.layout.menuebutton, this);
		this.ID = ID;
		this.delegate = delegate;
		captionTextView = (TextView) this.findViewById(R.id.menueButtonCaptionTextView);
		imageSubtitleTextView = (TextView) this.findViewById(R.id.menueButton_imageSubTitleTextView);
		// The subtitle stays hidden until setSubcaption makes it visible.
		imageSubtitleTextView.setVisibility(View.INVISIBLE);
		maxPointsTextView = (TextView) this.findViewById(R.id.menueButton_maxPointsTextView);
		currentPointsTextview = (TextView) this.findViewById(R.id.menueButton_currentPointstextView);
		imageView = (ImageView) this.findViewById(R.id.menueButtonImageView);
		lockView = (ViewGroup) this.findViewById(R.id.menueButton_lockView);
		
		//image
		ImageViewUtils.setBitmap(imageView, backgroundImageName, relativeSize);
		
		//attach click handler
		ViewUtils.setDefaultClickHandler(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any lock visibility other than GONE, including INVISIBLE, counts as locked.
				if (getLockStatus() == false) {
					if (MenueButtonView.this.delegate != null) {
						MenueButtonView.this.delegate.menueButtonViewDidSelect(MenueButtonView.this, MenueButtonView.this.ID);
					}
				}
				else {
					showPurchaseFullVersionAlert();
				}
			}
		});
	}
	
	//
	// instance methods
	//
	
	private void showPurchaseFullVersionAlert() {
		FullVersionUtils.showPurchaseFullVersionAlert(getContext());
	}
	
	public void setCaptionGone(boolean isGone) {
		captionTextView.setVisibility(isGone ? View.GONE : View.VISIBLE);
	}
	
	public void setSubcaption(String subCaption) {
		imageSubtitleTextView.setVisibility(View.VISIBLE);
		imageSubtitleTextView.setText(subCaption);
	}
	
	public void setCurrentPoints(int points) {
		currentPointsTextview.setText("" + points);
	}
	
	public void setMaxPoints(int points) {
		// A maximum of 0 or less hides both point labels instead of showing a score.
		if(points > 0) {
			maxPointsTextView.setText("" + points);
	    }
		else {
			currentPointsTextview.setVisibility(View.INVISIBLE);
			maxPointsTextView.setVisibility(View.INVISIBLE);
	    }
	}
	
	public int getID() {
		return this.ID;
	}

	public ImageView getImageView() {
		return imageView;
	}
	
	public void setCaption(String caption) {
		captionTextView.setText(caption);
	}
	
	public boolean getLockStatus() {
		return lockView.getVisibility() != View.GONE;
	}
	
	public void setLockStatus(boolean status) {
		// The lock shows only when status is true and the current running activity's
		// "is_activated" preference is false; status true with activation set gives GONE, that is,
		// unlocked.
		lockView.setVisibility(status && !(SharedPreferencesUtils.getBoolean(MWActivity.getCurrentRunningActivity(), "is_activated", false)) ? View.VISIBLE : View.GONE);
	}
}
