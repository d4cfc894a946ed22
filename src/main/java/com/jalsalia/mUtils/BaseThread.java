/*
 * Base for a worker that runs itself on a thread of its own and keeps the Handler it is given for
 * its output.
 */
package com.jalsalia.mUtils;

import android.os.Handler;

/**
 * Subclasses loop in run while mThread is not null; stop ends the loop.
 */
public abstract class BaseThread implements Runnable
{
    protected Handler mHandler;
    /**
     * Volatile so that the loop in run sees stop's null write when stop is called from another
     * thread.
     */
    protected volatile Thread mThread;

    public BaseThread(Handler h)
    {
        mHandler = h;
    }

    public void start()
    {
        // The field is set before the thread starts, so run's first check already sees it as
        // non-null.
        mThread = new Thread(this);
        mThread.start();
    }

    public void stop()
    {
        mThread = null;
    }
}
