/*
 * Application subclass that logs each lifecycle callback through LOG and calls ProcessUtils.kill
 * when a trim request goes beyond the moderate level.
 */
package com.jalsalia.mUtils.classes;

import android.app.Application;

import com.jalsalia.mUtils.ProcessUtils;

public class MWApplication extends Application {

	@Override
	public void onTerminate() {
		LOG.v(this, "on terminate");
		super.onTerminate();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LOG.v(this, "on create");
	}

	@Override
	public void onLowMemory() {
		LOG.v(this, "on low memory");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		LOG.v(this, "on Trim memory with level " + level);
		super.onTrimMemory(level);
		// Only levels strictly above TRIM_MEMORY_MODERATE, such as TRIM_MEMORY_COMPLETE, reach the
		// kill; the moderate level and lower ones are only logged.
		if (level > TRIM_MEMORY_MODERATE) {
			ProcessUtils.kill();
		}
	}

}
