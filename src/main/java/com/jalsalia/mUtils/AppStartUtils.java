/*
 * Counts app launches and stores a "never show rate dialog" choice through
 * `SharedPreferencesUtils`, so both survive restarts. It also holds two per-launch flags in static
 * fields, which exist only for the life of the process. `increaseAppStartCount` clears those
 * flags, so it belongs once at the start of each launch.
 */
package com.jalsalia.mUtils;

import android.content.Context;

public class AppStartUtils
{

    private static final String appStartCountKey = "appStartsCount";
    private static final String neverShowRateDialogKey = "neverShowRateDialogKey";
    /**
     * Starts false in each new process; setters change it, and `increaseAppStartCount` resets it
     * along with the advertisement flag.
     */
    private static boolean didShowRateDialogForThisLaunch = false;
    private static boolean didShowAdvertisementForThisLaunch = false;

    public static void increaseAppStartCount(Context context)
    {
        SharedPreferencesUtils.increaseInt(context, appStartCountKey, 0, 1);

        didShowRateDialogForThisLaunch = false;
        didShowAdvertisementForThisLaunch = false;
    }

    public static int getAppStartCount(Context context)
    {
        // The count defaults to 0 when nothing has been stored yet.
        return SharedPreferencesUtils.getInt(context, appStartCountKey, 0);
    }

    public static boolean isNeverShowRateDialog(Context context)
    {
        // Defaults to false, so the rate dialog is allowed until `setNeverShowRateDialog(context,
        // true)` is called.
        return SharedPreferencesUtils.getBoolean(context, neverShowRateDialogKey, false);
    }

    public static void setNeverShowRateDialog(Context context, boolean flag)
    {
        SharedPreferencesUtils.putBoolean(context, neverShowRateDialogKey, flag);
    }

    public static boolean didShowRateDialogForThisLaunch(Context context)
    {
        return didShowRateDialogForThisLaunch;
    }

    public static void setDidShowRateDialogForThisLaunch(boolean flag)
    {
        didShowRateDialogForThisLaunch = flag;
    }

    public static boolean didShowAdvertisementForThisLaunch(Context context)
    {
        return didShowAdvertisementForThisLaunch;
    }

    public static void setDidShowAdvertisementForThisLaunch(boolean flag)
    {
        didShowAdvertisementForThisLaunch = flag;
    }
}
