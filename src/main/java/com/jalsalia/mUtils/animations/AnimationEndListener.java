/*
 * Adapts Animation.AnimationListener so that subclasses only need to implement onAnimationEnd,
 * because start and repeat events are ignored.
 */
package com.jalsalia.mUtils.animations;

import android.view.animation.Animation;

public abstract class AnimationEndListener implements Animation.AnimationListener {

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
