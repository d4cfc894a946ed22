/*
 * Callback reporting that an operation finished, with its caller and whether it succeeded.
 */
package com.jalsalia.mUtils.interfaces;

public interface OnCompletedListener {

    public void onCompleted(Object caller, boolean success);
}
