package com.jalsalia.mUtils.backButtonHelper;

/**
 * A backstack-task is a task that would be called, if the user presses the
 * back-button and the MWActivity wants to know, if there is a backstack-task
 * that should be executed on how to proceed using the back-key input.
 * A backstack-task gets a boolean caller as return value with the following meaning:
 * <ul>
 * <li><b>True</b>: Means the backstack-task did execute an action and the user should not be
 * interrupted by additional actions like leaving the current activity.</li>
 * <li><b>False</b>: Means the backstack-task did not want to execute anything. So the
 * Activity should ask other listeners if they want to execute an backstack-task or
 * return in worse case to default behavior and finish the application or exit the
 * current activity.</li>
 * </ul>
 *
 */
public interface BackStackTask {
	
	/**
	 * Return true if the back press was handled. On false, MWActivity drops this task and tries
	 * the next one, then falls back to the default back behavior.
	 */
	public boolean runBackStackTask();
	
}
