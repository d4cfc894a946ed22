/*
 * Activity base that applies ActivityUtils.makeFullscreen once the platform onCreate has run.
 */
package com.jalsalia.mUtils.classes;

import android.app.Activity;
import android.os.Bundle;

import com.jalsalia.mUtils.ActivityUtils;

public class FullscreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.makeFullscreen(this);
	}	
}
