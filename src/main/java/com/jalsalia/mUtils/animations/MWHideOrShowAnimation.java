/*
 * Adds a show or hide mode to MWAnimation. The mode picks a decelerating interpolator for show and
 * an accelerating one otherwise. When the animation ends, the view's visibility is set to match
 * the mode, VISIBLE or GONE, unless hideViewAfterEndAnimation is switched off.
 */
package com.jalsalia.mUtils.animations;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class MWHideOrShowAnimation extends MWAnimation {
	
	public static enum MWHideOrShowAnimationMode {
		show, hide
	}
	
	protected MWHideOrShowAnimationMode mode;
	private boolean hideViewAfterEndAnimation = true;
	
	public boolean isHideViewAfterEndAnimation() {
		return hideViewAfterEndAnimation;
	}

	public void setHideViewAfterEndAnimation(boolean hideViewAfterEndAnimation) {
		this.hideViewAfterEndAnimation = hideViewAfterEndAnimation;
	}
	
	
	@Override
	protected void onAnimationEnd(Animation animation) {
		// The superclass runs first, so clickability is restored and the end listener is notified
		// before the visibility changes.
		super.onAnimationEnd(animation);
		if (hideViewAfterEndAnimation) {
			if (mode == MWHideOrShowAnimationMode.hide) {
				view.setVisibility(View.GONE);
			}
			if (mode == MWHideOrShowAnimationMode.show) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected Interpolator getInterpolator() {
		return (mode == MWHideOrShowAnimationMode.show ? new DecelerateInterpolator() : new AccelerateInterpolator());
	}
	
}
