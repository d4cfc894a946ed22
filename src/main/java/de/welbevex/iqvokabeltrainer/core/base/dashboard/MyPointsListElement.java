/*
 * List row for one category on the points page. setup fills the caption, a "points von maxPoints"
 * label and a progress bar; a tap toggles a check mark and then notifies the optional delegate.
 * The check state has no field of its own and lives in the check image's visibility.
 */
package de.welbevex.iqvokabeltrainer.core.base.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalia.mUtils.ViewUtils;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.ProgressBar;

public class MyPointsListElement extends LinearLayout {

	// ----------------------------------
	// ================= DELEGATE PROTOCOL
	// ----------------------------------
	public MyPointsListElementDelegate delegate = null;

	public interface MyPointsListElementDelegate {
		void OnClick(MyPointsListElement myPointsListElement);
	}


	private TextView captionTextView;
	private TextView pointsTextView;
	private ImageView checkImage;
	private ProgressBar progressBar;
	private String category;

	public MyPointsListElement(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.mypoints_element, this);

		checkImage = (ImageView) findViewById(R.id.myPoints_checkImageView);
		captionTextView = (TextView) findViewById(R.id.myPointsElement_titletextView);
		pointsTextView = (TextView) findViewById(R.id.mypoints_textView);
		progressBar = (ProgressBar) findViewById(R.id.myPoints_progressBar);
		
		// Rows start unchecked.
		setChecked(false);

		findViewById(R.id.myPointsElement_linearlayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle runs before the delegate call, so the delegate sees the new state
				// through isChecked.
				toggleChecked();
				if( delegate != null	) {
					delegate.OnClick(MyPointsListElement.this);
				}
			}
		});
	}

	public void setBorder( int dp ) {
		// The same dp value is used for all four margins of the border view.
		ViewUtils.setMargins(findViewById(R.id.mzPointsElement_border), dp, dp, dp, dp);
	}

	public boolean isChecked() {
		return checkImage.getVisibility() == View.VISIBLE;
	}

	public void toggleChecked() {
		setChecked(!isChecked());
	}

	public void setChecked(boolean checked) {
		// INVISIBLE rather than GONE, so the row's layout does not shift when the mark is hidden.
		checkImage.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
	}

	public void setup(final String category, int points, int maxPoints) {
		this.captionTextView.setText(category);
		this.category = category;
		pointsTextView.setText(points + " von " + maxPoints);
		// Double division gives a fraction, for example 3 of 10 becomes 0.3; a maxPoints of 0
		// yields NaN or infinity rather than an exception.
		progressBar.setProgress((double) points / (double) maxPoints);
	}

	public String getCategory() {
		return category;
	}
}
