package com.jalsalia.mUtils;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class RunnableUtils
{
    private static Handler handler;
    private static List<Runnable> runnables = new LinkedList<Runnable>();

    /**
     * new Handler() binds to the calling thread's Looper, so the first call must come from the
     * main thread.
     */
    public static void init()
    {

        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // One message drains every queued runnable, so later messages may find the list
                // already empty.
                for (; !runnables.isEmpty(); )
                {
                    Runnable runnable = runnables.remove(0);
                    if (runnable != null)
                    {
                        runnable.run();
                    }
                }

            }
        };
    }

    public static void runOnMainThread(Runnable runnable)
    {

        if (handler == null)
        {
            init();
        }

        runnables.add(runnable);
        handler.obtainMessage().sendToTarget();
    }

}
