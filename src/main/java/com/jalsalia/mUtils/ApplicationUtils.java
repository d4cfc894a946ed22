/*
 * Queries `ActivityManager` to tell whether the app's process is in the foreground. It also polls
 * that state every 250 ms on a `Handler`, running a task when the app changes from foreground to
 * background, and formats the installed version. `isInBackground` uses `MWActivity`'s current
 * activity as its context.
 */
package com.jalsalia.mUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.jalsalia.mUtils.classes.MWActivity;

import java.util.LinkedList;
import java.util.List;

public class ApplicationUtils
{

    /**
     * A single flag shared by every task registered below; whichever poll runs first after a
     * change updates it. It starts true, so a task does not fire until the app has been seen in
     * the foreground once.
     */
    private static boolean appWasInBackground = true;
    /**
     * Polling interval in milliseconds, as passed to `postDelayed`.
     */
    private static final int backgroundCheckDelay = 250;

    /**
     * `getRunningAppProcesses` may return null, and that becomes an empty list, which
     * `isInForeground` reads as not in the foreground.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProccessInfos(Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();

        if (processes == null)
        {
            processes = new LinkedList<ActivityManager.RunningAppProcessInfo>();
        }

        return processes;
    }

    /**
     * True only for a process whose name equals the package name and whose importance is
     * foreground. Processes with other names, such as a separate ":remote" process, do not count.
     */
    public static boolean isInForeground(Context context)
    {
        List<ActivityManager.RunningAppProcessInfo> processes = ApplicationUtils.getRunningAppProccessInfos(context);

        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processes)
        {
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                if (runningAppProcessInfo.processName.equals(context.getPackageName()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isInBackground()
    {
        return !ApplicationUtils.isInForeground(MWActivity.getCurrentRunningActivity());
    }

    /**
     * Add a task that is done when the user leaves the app (using the home
     * button). Independent of using onBackPressed.
     */
    public static void addApplicationDidEnterBackgroundTask(final Runnable runnable)
    {
        if (runnable != null)
        {
            // `new Handler()` binds to the calling thread's Looper, so registration must happen on
            // a Looper thread. Each repeat is registered from inside `run`, which is the same
            // thread.
            final Handler handler = new Handler();
            Runnable thisRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Fires only on the change from foreground to background. A poll that finds
                    // the app still in the background does not run the task again.
                    if (ApplicationUtils.isInBackground() && !appWasInBackground)
                    {
                        runnable.run();
                    }

                    appWasInBackground = ApplicationUtils.isInBackground();
                    // Schedules the next poll, so each registered task keeps polling for as long
                    // as the process lives.
                    ApplicationUtils.addApplicationDidEnterBackgroundTask(runnable);
                }
            };

            handler.postDelayed(thisRunnable, backgroundCheckDelay);
        }
    }

    /**
     * Gives, for example, "Version 1.2 (12)". If the package lookup fails, it returns "Version
     * unknown".
     */
    public static String getCurrentVersionString(Activity activity)
    {
        String result = "Version unknown";
        try
        {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);

            result = "Version " + info.versionName + " (" + info.versionCode + ")";
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        return result;
    }
}
