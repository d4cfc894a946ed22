package com.jalsalia.mUtils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class RunnableUtils
{
    private static Handler handler;
    // Filled from any thread and drained on the main thread.
    private static List<Runnable> runnables = Collections.synchronizedList(new LinkedList<Runnable>());

    /**
     * The handler is bound to the main thread's Looper, whichever thread calls first.
     */
    public static void init()
    {

        handler = new Handler(Looper.getMainLooper())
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
