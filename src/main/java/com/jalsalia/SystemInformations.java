/*
 * Reports the app's own package info, the free and total space of the file system holding the data
 * directory, and the RAM the system reports as available. The size figures are whole megabytes,
 * computed by integer division by MB, so each result rounds down.
 */
package com.jalsalia;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

public class SystemInformations
{
    /**
     * Bytes per megabyte as a long. Example: 5,767,168 bytes / MB gives 5, not 5.5.
     */
    private static final long MB = 1024 * 1024;

    // Null if the package manager does not know the app's own package.
    public static PackageInfo getPackageInfo(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    public static long getAvailableInternalDiskSpaceInMB()
    {
        // Builds a new StatFs on every call, so each result is read fresh from the file system.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / MB;
    }

    public static long getTotalInternalDiskSpaceInMB()
    {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes() / MB;
    }

    public static long getFreeMemory(Context context)
    {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // availMem is in bytes and describes the whole system, not this app's own heap.
        return memoryInfo.availMem / MB;
    }
}
