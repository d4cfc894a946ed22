/*
 * Horizontal bar whose coloured fill view is resized on each draw to a fraction of the bar's
 * width, drawn over a scale image.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsalia.mUtils.DisplayUtils;
import com.jalsalia.mUtils.MathUtils;
import com.jalsalia.mUtils.ViewUtils;

import de.welbevex.iqvokabeltrainer.core.R;

public class ProgressBar extends LinearLayout {
	private View progressView;
	private ImageView scalaImageView;
	private double currentProgress = 0;

	public ProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		View.inflate(context, R.layout.progressbar, this);
		// A LinearLayout skips onDraw by default, and the fill width is only updated there.
		setWillNotDraw(false);
		progressView = findViewById(R.id.progressbar_progressView);
		scalaImageView = (ImageView) findViewById(R.id.progressbar_imageView);
	}
	
	/**
	 * The value is a fraction, as NavigationBar passes current over max. invalidate schedules the
	 * redraw that applies it.
	 */
	public void setProgress(double value) {
		this.currentProgress = value;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		int sizeComplete = getWidth();
		int sizeCurrentProgress = MathUtils.round(this.currentProgress * sizeComplete);
		// Any positive progress is shown at least 3 points wide. Example: 0.01 on a 200-pixel bar
		// rounds to 2 pixels, then widens to the 3-point minimum.
		if(this.currentProgress > 0)
		{
			int minSize = DisplayUtils.pixelFromPt(getContext(), 3.0);
			sizeCurrentProgress = Math.max(sizeCurrentProgress, minSize);
		}
		ViewUtils.setWidth(progressView, sizeCurrentProgress);
	}
	
	public void setProgressImage(Bitmap bitmap)
	{
		this.scalaImageView.setImageBitmap(bitmap);
	}
	
	public void setProgressBackgroundColor(int color)
	{
		progressView.setBackgroundColor(color);
	}

}
