/*
 * A relative layout that inflates the advertisement layout and wires its three tap targets.
 * Tapping the image opens the configured advertisement URL through an activity started from the
 * currently running activity, then hides the view. The close button only hides it, and the
 * background takes taps without doing anything.
 */
package com.jalsalia.tUtils.classes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalsalia.mUtils.classes.MWActivity;

import de.welbevex.iqvokabeltrainer.core.R;

public class AdvertisementView extends RelativeLayout
{
	public AdvertisementView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		inflate(context, R.layout.advertisement, this);

		// The empty listener makes the background clickable, so it consumes taps and they do not
		// reach views lying beneath the advertisement.
		findViewById(R.id.advertisement_background).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

			}
		});

		findViewById(R.id.advertisement_close_button).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AdvertisementView.this.setVisibility(GONE);
			}
		});
		findViewById(R.id.advertisement_image).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MWActivity.getCurrentRunningActivity()
						.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(R.string.CONST_advertisementUrl))));

				AdvertisementView.this.setVisibility(GONE);
			}
		});
	}
}
