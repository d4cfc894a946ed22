/*
 * Ends the app's own process at once, without the normal activity lifecycle.
 */
package com.jalsalia.mUtils;

public class ProcessUtils
{
    public static void kill()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
