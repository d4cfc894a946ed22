/*
 * Header bar inflated from a layout, holding a caption, a logo or back arrow, a points label with
 * a progress bar, a favorites indicator and a dashboard button. BaseActivity feeds it points
 * through setPoints and reaches the dashboard caption through getDashboard. Clicking the dashboard
 * image toggles the Dashboard, which is created only outside edit mode and stays null inside it.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalia.mUtils.BitmapUtils;
import com.jalsalia.mUtils.DisplayUtils;
import com.jalsalia.mUtils.classes.MWActivity;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.dashboard.Dashboard;

public class NavigationBar extends LinearLayout implements View.OnClickListener {

	private TextView captionTextView;
	private ImageView dashBoardImageView;
	private TextView pointTextView;
	private ProgressBar progressBar;
	private ImageView welbevexLogo;
	private Dashboard dashboard;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.navigation_bar, this);

		captionTextView = (TextView) findViewById(R.id.navigationBar_captionTextView);
		dashBoardImageView = (ImageView) findViewById(R.id.navigationbar_dashboardImageView);
		pointTextView = (TextView) findViewById(R.id.navigationBar_pointstextView);
		progressBar = (ProgressBar) findViewById(R.id.navigation_progressBar);

		welbevexLogo = (ImageView) findViewById(R.id.navigationBar_logoImageView);

		progressBar.setProgressImage(BitmapUtils.getBitmap(context, R.drawable.fortschrittsbalken));

		progressBar.setProgressBackgroundColor(getResources().getColor(
				R.color.BackgroundColorOfWordListWordThatIsHighlighted));

		if (!isInEditMode()) {
			dashboard = new Dashboard(context);
		}
		dashBoardImageView.setOnClickListener(this);
		// The indicator reflects the category selected at construction time, and
		// setFavoritesIndicatorVisibility changes it later.
		findViewById(R.id.navigationbar_favoritesImageView).setVisibility(
				CommunicationHelper.selectedCategoryIsFavorites() ? View.VISIBLE : View.INVISIBLE);
		System.out.println("instance: " + MWActivity.getCurrentRunningActivity());
	}

	/**
	 * Clears the dashboard's delegate reference, so it needs a non-null dashboard.
	 */
	public void destroy() {
		dashboard.delegate = null;
	}

	public void setBackButtonVisible(boolean visible) {
		// Only turning the back arrow on is handled; passing false leaves the current logo and
		// listeners unchanged. Once on, both the caption and the logo call onBackPressed on the
		// currently running activity.
		if (visible) {
			captionTextView.setPadding(5, 0, 0, 0);
			welbevexLogo.setImageDrawable(getResources().getDrawable(R.drawable.zurueckpfeil_alpha));
			welbevexLogo.setPadding(0, 0, 0, 0);
			captionTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MWActivity.getCurrentRunningActivity().onBackPressed();
				}
			});

			welbevexLogo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MWActivity.getCurrentRunningActivity().onBackPressed();
				}
			});
		}
	}

	public void setCaption(String caption) {
		captionTextView.setText(caption);
	}

	public void setPoints(int current, int max) {
		// A max of zero or less hides both the label and the bar, which avoids dividing by zero.
		// Example: 3 and 12 show "3 von 12" with progress 0.25.
		if (max <= 0) {
			pointTextView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			pointTextView.setText(current + " von " + max);
			progressBar.setProgress(((double) current) / ((double) max));

			pointTextView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void setLogoVisibility(int visibility) {
		welbevexLogo.setVisibility(visibility);
		// Any value other than VISIBLE, whether GONE or INVISIBLE, left-aligns the caption with a
		// 30-point indent in place of the logo.
		if (visibility != View.VISIBLE) {
			captionTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			int padding = DisplayUtils.pixelFromPt(getContext(), 30.0);
			captionTextView.setPadding(padding, 0, 0, 0);
		} else {
			captionTextView.setGravity(Gravity.CENTER);
			captionTextView.setPadding(0, 0, 0, 0);
		}
	}

	public void setFavoritesIndicatorVisibility(int visibility) {
		// Anything but VISIBLE, including GONE, maps to INVISIBLE, so the indicator keeps its
		// space in the layout.
		findViewById(R.id.navigationbar_favoritesImageView).setVisibility(
				visibility == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		this.dashboard.toggleShowHide();
	}
	
	public Dashboard getDashboard(){
		return dashboard;
	}
}
