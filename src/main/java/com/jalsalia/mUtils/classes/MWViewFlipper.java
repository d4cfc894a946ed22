/*
 * Uses a wrapped ViewFlipper as a navigation stack whose first child is the root. push appends a
 * view or inflated layout and shows it, pop drops the top, and popToView drops everything above a
 * given child. Children that implement the appear or disappear interfaces are notified as they
 * become or stop being the top. While handleBackButton is true, each push registers a
 * BackStackTask on the current MWActivity that pops one level.
 */
package com.jalsalia.mUtils.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.backButtonHelper.BackStackTask;

public class MWViewFlipper extends LinearLayout {

	private ViewFlipper viewFlipper;

	/**
	 * When false, pushes register no back-stack task.
	 */
	boolean handleBackButton = true;

	private OnBackStackListener onBackStackListener = null;

	public MWViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewFlipper = new ViewFlipper(context, attrs);
		this.addView(viewFlipper);
		ViewUtils.matchParent(viewFlipper);
		this.reset();
	}

	public void reset() {
		// Keeps only the root child; with zero or one child nothing is removed.
		while (viewFlipper.getChildCount() > 1) {
			removeLastChild();
		}
	}

	private void removeLastChild() {
		viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
	}

	private void handleDelegateAppear(int index) {
		View newCurrentView = viewFlipper.getChildAt(index);
		if (newCurrentView instanceof MWViewFlipperWillAppearDelegate) {
			((MWViewFlipperWillAppearDelegate) newCurrentView).viewWillApearFromViewFlipper(this);
		}
	}

	private void handleDelegateDisappear(int index) {
		View previousView = null;
		// Index 0 is never notified, so the root view gets no disappear callback.
		if (index > 0)
			previousView = viewFlipper.getChildAt(index);
		if (previousView != null && previousView instanceof MWViewFlipperDidDisappearDelegate) {
			((MWViewFlipperDidDisappearDelegate) previousView).viewDidDisapearFromViewFlipper(this);
		}
	}

	private void showNextView() {
		// The new view was appended last; with 3 children it notifies index 2 as appearing and
		// index 1 as disappearing, then displays index 2.
		int nextViewIndex = viewFlipper.getChildCount() - 1;
		handleDelegateAppear(nextViewIndex);
		handleDelegateDisappear(nextViewIndex - 1);
		viewFlipper.setDisplayedChild(nextViewIndex);
		if (handleBackButton) {
			MWActivity currentActivity = MWActivity.getCurrentRunningActivity();
			if (currentActivity == null) {
				LOG.e(MWViewFlipper.class, "currentActivity == null");
			} else {
				// One task is added per push, keyed by this flipper; the listener receives the
				// child count before the pop, and the task returns true only when it popped.
				currentActivity.addBackStackTask(this, new BackStackTask() {

					@Override
					public boolean runBackStackTask() {
						if (onBackStackListener != null) {
							onBackStackListener.onBackStackChanged(viewFlipper.getChildCount());
						}
						if (viewFlipper != null && viewFlipper.getChildCount() > 1) {
							MWViewFlipper.this.pop();
							return true;
						} else {
							return false;
						}
					}
				});
			}
		}
	}

	public void removeAllCreatedBackStackTasks() {
		// Removes the tasks this flipper registered from the current running activity.
		MWActivity.getCurrentRunningActivity().removeAllBackStackTasks(this);
	}

	public void push(View view, boolean animated) {
		viewFlipper.addView(view);
		showNextView();
	}

	public void pop() {
		// With 3 children, index 2 is notified as disappearing and index 1 as appearing, then the
		// display steps back and index 2 is removed.
		int newCurrentViewIndex = viewFlipper.getChildCount() - 1;
		handleDelegateDisappear(newCurrentViewIndex);
		handleDelegateAppear(newCurrentViewIndex - 1);
		viewFlipper.showPrevious();
		removeLastChild();
	}

	public void popToView(View v) {
		// Matches by identity; a view not in the flipper leaves the stack unchanged.
		int viewIndex = -1;
		for (int i = 0; i < viewFlipper.getChildCount(); i++) {
			if (viewFlipper.getChildAt(i) == v) {
				viewIndex = i;
				break;
			}
		}
		if (viewIndex != -1) {
			this.popToViewAtIndex(viewIndex);
		}
	}

	private void popToViewAtIndex(int index) {
		// Only the current top is notified as disappearing, even when several views are removed.
		handleDelegateDisappear(viewFlipper.getChildCount() - 1);
		handleDelegateAppear(index);
		for (int i = viewFlipper.getChildCount() - 1; i > index; i--) {
			viewFlipper.removeViewAt(i);
		}
	}

	public void push(View view) {
		push(view, true);
	}

	public void push(int resource, boolean animated) {
		// showNextView treats the last child as the new view, so this relies on inflateView adding
		// the layout to viewFlipper.
		ViewUtils.inflateView(resource, viewFlipper);
		showNextView();
	}

	public void push(int resource) {
		push(resource, true);
	}

	public boolean isHandleBackButton() {
		return handleBackButton;
	}

	public void setHandleBackButton(boolean handleBackButton) {
		// Affects only later pushes; tasks already registered stay.
		this.handleBackButton = handleBackButton;
	}

	public interface MWViewFlipperWillAppearDelegate {
		public void viewWillApearFromViewFlipper(MWViewFlipper viewFlipper);
	}

	public interface MWViewFlipperDidDisappearDelegate {
		public void viewDidDisapearFromViewFlipper(MWViewFlipper viewFlipper);
	}

	public void setOnBackStackListener(OnBackStackListener onBackStackListener) {
		this.onBackStackListener = onBackStackListener;
	}

	public interface OnBackStackListener {
		public void onBackStackChanged(int insideStatckCount);
	}

}
