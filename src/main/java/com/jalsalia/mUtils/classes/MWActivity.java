/*
 * Base activity that tracks the currently shown instance in a static field, runs back-button tasks
 * before the default back action, and passes a single activity result to a delegate. onStart and
 * onResume make the instance current, which clears the previous instance's back tasks and cancels
 * a pending restart. onUserLeaveHint schedules that restart, which opens the splash activity.
 * Shortly after onStop, the static onActivityDidEnterBackground callback runs if the app is in the
 * background.
 */
package com.jalsalia.mUtils.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.jalsalia.mUtils.ActivityUtils;
import com.jalsalia.mUtils.ApplicationUtils;
import com.jalsalia.mUtils.RunnableUtils;
import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.backButtonHelper.BackStackTask;

import de.welbevex.iqvokabeltrainer.core.SplashActivity;

public class MWActivity extends Activity {
	
	/**
	 * Set in onCreate only when empty, and replaced on every onStart and onResume.
	 */
	private static MWActivity currentRunningActivity;
	
	/**
	 * Shared by all instances, so any activity coming to the front cancels a restart posted by
	 * another one.
	 */
	private static Handler mResumeHandler = new Handler();
	
	public static interface OnActivityResultDelegate {
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}
	
	private static void setCurrentRunningActivity(MWActivity activity) {
		// Switching to a different instance clears the previous one's back tasks; returning to the
		// same instance keeps them.
		if (currentRunningActivity != null && (currentRunningActivity != activity)) {
			currentRunningActivity.clearBackStack();
		}
		currentRunningActivity = activity;
		mResumeHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onStart() {
		LOG.v(getClass(), "onStart");
		super.onStart();
		setCurrentRunningActivity(this);
		// Image bitmaps are scaled once per instance, on its first onStart.
		if (!scaledImages) {
			ActivityUtils.scaleImageViewBitmaps(this, 0.75, 100);
		}
		scaledImages = true;
	}
	
	
	
	public void dismissModalView() {
		ViewUtils.dismissModalView(this);
	}
	
	public void onModalViewDismissed(View modalView) {
		
	}
	
	protected boolean isCurrentRunningActivity() {
		return getCurrentRunningActivity() == this;
	}
	
	@Override
	protected void onStop() {
		LOG.v(getClass(), "onStop");
		super.onStop();
		if (backKeyPressCauseApplicationToStop) {
			onStopBecauseBackButtonPressed();
		}
		// Not stoppable and tied to no activity, so this background check runs 250 ms after onStop
		// even if the activity is destroyed meanwhile.
		HandlerUtils.postDelayed(250, new Runnable() {
			
			@Override
			public void run() {
				if (ApplicationUtils.isInBackground() && onActivityDidEnterBackground != null) {
					onActivityDidEnterBackground.run();
				}
			}
		});
	}
	
	/**
	 * Tasks are keyed by the identity hash of their sender, or 0 without one, so
	 * removeAllBackStackTasks can drop one sender's tasks; onBackPressed pops one task at a time.
	 */
	private MultiMap<Integer, BackStackTask> backStackTasks = new MultiMap<Integer, BackStackTask>();
	private boolean backKeyPressCauseApplicationToStop = false;
	private boolean scaledImages = false;
	private boolean lockBackButton = false;
	
	public boolean isLockBackButton() {
		return lockBackButton;
	}

	public void setLockBackButton(boolean lockBackButton) {
		this.lockBackButton = lockBackButton;
	}

	@Override
	public boolean isFinishing() {
		boolean finishing = super.isFinishing();
		LOG.v(getClass(), "isFinishing == "+finishing);
		return finishing;
	}

	@Override
	protected void onDestroy() {
		LOG.v(getClass(), "MWActivity onDestroy");
		clearBackStack();
		super.onDestroy();
	}
	
	public static Runnable onActivityDidEnterBackground = null;
	
	protected void onStopBecauseBackButtonPressed() {

	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		LOG.v(getClass(), "onResume");
		super.onResume();
		backKeyPressCauseApplicationToStop = false;
		setCurrentRunningActivity(this);
		// onActivityWillAppear is called through an MWTimer instead of directly, and skipped if
		// the activity is finishing by then.
		new MWTimer(10, false, new MWTimer.MWTimerDelegate() {
			
			@Override
			public void onTimerTick(MWTimer timer) {
				if (MWActivity.this != null && !MWActivity.this.isFinishing()) {
					onActivityWillAppear();
				}
			}
		});
		
		mResumeHandler.removeCallbacksAndMessages(null);
	}
	
	private OnActivityResultDelegate onActivityResultDelegate;
	
	/**
	 * Only one delegate is kept: a second call before a result arrives replaces it, and any result
	 * clears it.
	 */
	public void startActivityForResult(Intent intent, int requestCode, OnActivityResultDelegate delegate) {
		this.onActivityResultDelegate = delegate;
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (onActivityResultDelegate != null) {
			onActivityResultDelegate.onActivityResult(requestCode, resultCode, data);
		}
		onActivityResultDelegate = null;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		if (MWActivity.currentRunningActivity == null) {
			MWActivity.currentRunningActivity = this;
		}
		super.onCreate(savedInstanceState);
	    LOG.v(getClass(), "onCreate activity "+this);
		// Back tasks start empty for each new instance, and the screen stays on while this window
		// is shown.
		backStackTasks.clear();
		RunnableUtils.init();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}
	
	private int getID(Object sender) {
		// A null sender maps to 0, the key shared by every task added without a sender.
		int result = 0;
		if (sender != null) {
			result = System.identityHashCode(sender);
		}
		return result;
	}
	
	public void addBackStackTask(Object sender, BackStackTask backStackTask) {
		if (!backStackTasks.contains(backStackTask)) {
			backStackTasks.put(getID(sender), backStackTask);
		}
	}
	
	public void addBackStackTask(BackStackTask backStackTask) {
		addBackStackTask(null, backStackTask);
	}
	
	public void removeAllBackStackTasks(Object sender) {
		backStackTasks.removeAll(getID(sender));
	}
	
	private void clearBackStack() {
		LOG.v(getClass(), "clear back stack ("+backStackTasks.size()+" items)");
		backStackTasks.clear();
	}
	
	public void removeBackStackTask(BackStackTask backStackTask) {
		backStackTasks.remove(backStackTask);
	}
	
	@Override
	public void onBackPressed() {
		// With the button locked, nothing happens. Otherwise one task is popped and run, and a
		// false result recurses to try the next. When none remain, the default back action runs
		// and the flag makes onStop call onStopBecauseBackButtonPressed.
		if (!lockBackButton) {
			if (backStackTasks.isEmpty()) {
				backKeyPressCauseApplicationToStop = true;
				super.onBackPressed();
			}
			else {
				boolean executed = backStackTasks.pop().runBackStackTask();
				if (!executed) {
					onBackPressed();
				}
			}
		}
	}
	
	public static MWActivity getCurrentRunningActivity() {
		return currentRunningActivity;
	}
	
	protected void onActivityWillAppear() {
		
	}
	
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		// The delay is 15*60*1000 = 900000 ms; a later onStart or onResume of any MWActivity
		// removes this pending restart.
		if (!isFinishing()) {
			// restart from the splash screen if the app stays in the background for 15 minutes
			mResumeHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (MWActivity.this != null && !MWActivity.this.isFinishing()) {
						Intent intent = new Intent(MWActivity.this, SplashActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MWActivity.this.startActivity(intent);
					}
				}
			}, 15*60*1000);
		}
	}

}
