package com.jalsalia.mUtils.classes;

import android.os.Handler;

public class MWTimer {

	private long runDuration;
	private long timeOut = 0;
	private MWTimerDelegate delegate = null;
	private long delay;
	private boolean repeat;

	private boolean stopped = false;

	/**
	 * The Handler binds to the looper of the thread that creates the timer, so ticks run on that
	 * thread.
	 */
	private Handler handler = new Handler();

	private Runnable updateTask;

	/**
	 * Scheduling starts in the constructor; the first tick fires delay ms after construction
	 * without a call to start().
	 */
	public MWTimer(long millis, boolean repeat, MWTimerDelegate delegate) {
		this.delay = millis;
		this.repeat = repeat;
		this.delegate = delegate;
		this.runDuration = 0;
		sheduleTask();
	}

	private void timerTick() {
		// Time is counted in whole ticks. With delay 500 and timeOut 2000, onTimeOut fires on the
		// 4th tick.
		this.runDuration += this.delay;
		if (this.delegate != null) {
			delegate.onTimerTick(this);
			// With the default timeOut of 0, a timeout delegate gets onTimeOut on every tick;
			// runDuration then restarts from 0.
			if (this.runDuration >= this.timeOut && delegate instanceof MWTimerTimeOutDelegate) {
				((MWTimerTimeOutDelegate) delegate).onTimeOut(this);
				this.runDuration = 0;
			}
		}
		if (repeat && !this.stopped) {
			sheduleTask();
		}
	}

	public boolean isRunning() {
		return !stopped;
	}

	public long getRunDuration() {
		return runDuration;
	}

	private void sheduleTask() {
		// Removing any pending tick first keeps at most one runnable queued; stopped is cleared
		// only after the new one is posted.
		stop();
		updateTask = new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					timerTick();
				}
			}
		};
		handler.postDelayed(updateTask, delay);
		this.stopped = false;
	}

	public MWTimer stop() {
		this.stopped = true;
		handler.removeCallbacks(updateTask);
		return this;
	}

	public void start() {
		if (!isRunning()) {
			sheduleTask();
		}
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public MWTimer setTimeOut(long timeOut) {
		this.timeOut = timeOut;
		return this;
	}

	public long getTimeOut() {
		return timeOut;
	}

	public long getDelay() {
		return delay;
	}

	public long getTimeOutDelta() {
		return this.timeOut - this.runDuration;
	}

	public interface MWTimerDelegate {
		/**
		 * This callback can be used not only for periodic tasks, but for updating the ui before a task is executed
		 * e.g. setview to invisible then do a heavy task
		 * the task will be executed after the onTimerTick method is finished
		 */
		public void onTimerTick(MWTimer timer);
	}

	public interface MWTimerTimeOutDelegate extends MWTimerDelegate {
		public void onTimeOut(MWTimer timer);
	}
}
