/*
 * Builds the translate animation for a slide whose offsets come from the direction, the mode and
 * the screen size reported by DisplayUtils when the animation is built.
 */
package com.jalsalia.mUtils.animations;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.jalsalia.mUtils.DisplayUtils;

public class MWSlideAnimation  extends MWHideOrShowAnimation {

	public static enum MWSlideDirection {
		top, left, right, bottom
	}
	
	private MWSlideDirection direction;
	
	/**
	 * start() applies the duration to the animation it creates.
	 */
	public MWSlideAnimation(MWHideOrShowAnimationMode mode, MWSlideDirection direction, long duration) {
		this.duration = duration;
		this.direction = direction;
		this.mode = mode;
	}
	
	@Override
	public Animation getAnimation() {
		int screenWidth = DisplayUtils.getScreenDimensions().x;
		int screenHeight = DisplayUtils.getScreenDimensions().y;
		
		// Order is fromXDelta, toXDelta, fromYDelta, toYDelta. Top with show starts one screen
		// height above and ends in place, and top with hide does the reverse. Any other
		// combination keeps all four at zero, so the view stays where it is.
		float[] deltas = new float[] {0f, 0f, 0f, 0f};
		if (direction == MWSlideDirection.top && mode == MWHideOrShowAnimationMode.show) {
			deltas = new float[] {0f, 0f, -screenHeight, 0};
		}
		if (direction == MWSlideDirection.top && mode == MWHideOrShowAnimationMode.hide) {
			deltas = new float[] {0f, 0f, 0, -screenHeight};
		}
		
		return new TranslateAnimation(deltas[0], deltas[1], deltas[2], deltas[3]);
	}

	
	
}
