/*
 * Static helpers that start an activity by class with a plain intent, either from a given activity
 * or from whichever activity getCurrentRunningActivity reports.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import android.app.Activity;
import android.content.Intent;

import com.jalsalia.mUtils.classes.MWActivity;

public class ActivityManager {

	public static void startActivity(Activity context, Class<? extends Activity> activity) {
		context.startActivity(new Intent(context, activity));
	}

	public static void startActivity(Class<? extends Activity> activity) {
		startActivity(MWActivity.getCurrentRunningActivity(), activity);
	}

}
