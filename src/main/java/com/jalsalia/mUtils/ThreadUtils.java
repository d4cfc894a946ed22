package com.jalsalia.mUtils;

import android.os.Handler;
import android.os.Message;

public class ThreadUtils {

    /**
     * sleep for a given amount of time
     * @param milliseconds sleep duration
     */
    public static void sleep(long milliseconds){
        // an interrupt ends the sleep early and is swallowed; Thread.sleep clears the interrupt
        // flag when it throws
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
        }
    }


    /**
     * interface whose onCompleted is run on the thread that called runInBackground,
     * whereas Runnable run is fired in a background thread
     */
    public static interface BackgroundRunnable extends Runnable{
        public void onCompleted();
    }

    /**
     * run a code block in the background
     * @param backgroundRunnable code block
     */
    public static void runInBackground(final BackgroundRunnable backgroundRunnable){
        // a null runnable does nothing and never reaches onCompleted
        if(backgroundRunnable != null) {
            // a Handler built without a Looper binds to the calling thread's Looper, so this must
            // be called from a thread that has one, e.g. the main thread
            final Handler onCompletionHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    backgroundRunnable.onCompleted();
                }
            };

            new Thread() {
                @Override
                public void run() {
                    backgroundRunnable.run();
                    // posted only after run returns normally; if run throws, onCompleted never
                    // runs
                    onCompletionHandler.obtainMessage().sendToTarget();
                }
            }.start();
        }
    }

}
