/*
 * Schedules runnables on Android Handlers after a delay, so that they can be stopped, resumed, or
 * skipped if an owning activity is finishing. Every static postDelayed overload ends in the
 * four-argument one. For a delay of zero or less, it runs the runnable at once and returns null;
 * otherwise it creates an MWHandler. Stoppable handlers stay in a static list until
 * cancleAllCancleableHandlers stops and forgets them all.
 */
package com.jalsalia.mUtils.classes;

import android.app.Activity;
import android.os.Handler;

import java.util.LinkedList;
import java.util.List;

public class HandlerUtils {
	
	/**
	 * Remembers the last posted runnable and delay so that stop and resume can cancel or post it
	 * again.
	 */
	public static class MWHandler {
		
		private Handler handler;
		private Runnable runnable;
		private long delayMillis;
		
		private boolean stopped = false;
		
		public void stop() {
			if (handler != null && runnable != null) {
				handler.removeCallbacks(runnable);
			}
			stopped = true;
		}
		
		public boolean resume() {
			stopped = false;
			// resume posts the stored runnable directly, without the wrapper, so the finishing and
			// stopped checks do not apply to that run. It returns false if no runnable was stored.
			return runnable != null ? handler.postDelayed(runnable, delayMillis) : false;
		}
		
		private void executeRunnable() {
			
		}
		
		public boolean postDelayed(Runnable runnable, long delayMillis) {
			return postDelayed(null, runnable, delayMillis);
		}
		
		public boolean postDelayed(final Activity activity,
				final Runnable runnable, long delayMillis) {
			this.delayMillis = delayMillis;
			this.runnable = runnable;
			// A new Handler is made on each post, bound to the Looper of the calling thread.
			handler = new Handler();
			stopped = false;
			return handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The activity and the stopped flag are checked when the delay fires, not when
					// posting, so a stop or finish during the wait skips the run.
					boolean activityIsFinishing = (activity != null ? activity.isFinishing() : false);
					if (runnable != null && activityIsFinishing == false && stopped == false) {
						runnable.run();
					}
					if (activityIsFinishing) {
						LOG.v(this, "activityIsFinishing in activity "+activity.getClass().getSimpleName());
					}
				}
			}, delayMillis);
		}

	}
	
	private static List<MWHandler> cancelableHandlers = new LinkedList<HandlerUtils.MWHandler>();
	
	public static MWHandler postDelayed(long delayMillis, boolean stoppable, Runnable runnable) {
		return postDelayed(null, delayMillis, stoppable, runnable);
	}
	
	public static MWHandler postDelayed(Activity activity, long delayMillis, boolean stoppable, Runnable runnable) {
		MWHandler handler = null;
		if (runnable != null) {
			if (delayMillis > 0) {
				handler = new MWHandler();
				handler.postDelayed(activity, runnable, delayMillis);
				if (stoppable) {
					cancelableHandlers.add(handler);
				}
			}
			else {
				runnable.run();
			}
		}
		return handler;
	}
	
	public static MWHandler postDelayed(Activity activity, long delayMillis, Runnable runnable) {
		return postDelayed(activity, delayMillis, false, runnable);
	}
	
	public static MWHandler postDelayed(long delayMillis, Runnable runnable) {
		return postDelayed(delayMillis, false, runnable);
	}

	public static void cancleAllCancleableHandlers() {
		for (MWHandler handler : cancelableHandlers) {
			handler.stop();
		}
		cancelableHandlers.clear();
	}

}
