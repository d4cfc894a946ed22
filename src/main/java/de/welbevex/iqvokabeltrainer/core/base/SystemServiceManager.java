/*
 * Vibrates the device for the given milliseconds, but only while the vibrate setting, on by
 * default, is enabled.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import android.content.Context;
import android.os.Vibrator;

public class SystemServiceManager {

	public static void vibrate(Context context, long miliseconds){
		if(SettingsManager.isVibrateEnabled()){
			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(miliseconds);
		}
	}
}
