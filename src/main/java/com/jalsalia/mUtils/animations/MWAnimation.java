/*
 * Runs a view animation built by a subclass and passes its lifecycle events to one optional
 * listener. start keeps the view, asks getAnimation for an Animation, applies the duration and the
 * getInterpolator result, and routes the platform callbacks to the protected onAnimationStart,
 * onAnimationRepeat and onAnimationEnd hooks, which subclasses extend. While
 * disableUserInteractionDuringAnimation is set, the view is made non-clickable just before it
 * starts and clickable again in onAnimationEnd.
 */
package com.jalsalia.mUtils.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public abstract class MWAnimation {
	
	/**
	 * Marker type that lets setListener accept any of the narrower start, end or repeat listener
	 * interfaces.
	 */
	public static interface MWAnimationBaseListener {
		
	}

	public static interface MWAnimationListener extends MWAnimationEndListener, MWAnimationStartListener, MWAnimationRepeatListener {
		
	}
	
	public static interface MWAnimationEndListener extends MWAnimationBaseListener {
		public void onEnd(MWAnimation animation);
	}

	public static interface MWAnimationStartListener extends MWAnimationBaseListener {
		public void onStart(MWAnimation animation);
	}

	public static interface MWAnimationRepeatListener extends MWAnimationBaseListener {
		public void onRepeat(MWAnimation animation);
	}
	
	protected long duration = 500;
	protected double buffer = 1.0;
	protected View view;
	/**
	 * Each event is delivered only if this object implements the matching interface, so an
	 * end-only listener never gets start or repeat calls.
	 */
	private MWAnimationBaseListener listener;
	private boolean disableUserInteractionDuringAnimation = true;
	

	public abstract Animation getAnimation();
	
	protected Interpolator getInterpolator() {
		return new LinearInterpolator();
	}
	
	protected void onAnimationStart(Animation animation) {
		if (listener != null && listener instanceof MWAnimationStartListener) {
			((MWAnimationStartListener)listener).onStart(this);
		}
	}
	
	protected void onAnimationRepeat(Animation animation) {
		if (listener != null && listener instanceof MWAnimationRepeatListener) {
			((MWAnimationRepeatListener)listener).onRepeat(this);
		}
	}

	protected void onAnimationEnd(Animation animation) {
		if (disableUserInteractionDuringAnimation) {
			view.setClickable(true);
		}
		if (listener != null && listener instanceof MWAnimationEndListener) {
			((MWAnimationEndListener)listener).onEnd(this);
		}
	}
	
	public void start(View view) {
		// The view is stored first because onAnimationEnd here and in subclasses uses it; calling
		// start on a second view before the first animation ends points those end hooks at the
		// second view.
		this.view = view;
		Animation anim = getAnimation();
		// The duration is in milliseconds, 500 unless a subclass sets it.
		anim.setDuration(duration);
		anim.setInterpolator(getInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				MWAnimation.this.onAnimationStart(animation);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				MWAnimation.this.onAnimationRepeat(animation);
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				MWAnimation.this.onAnimationEnd(animation);
			}
		});
		if (disableUserInteractionDuringAnimation) {
			view.setClickable(false);
		}
		view.startAnimation(anim);
	}

	public MWAnimation setListener(MWAnimationBaseListener listener) {
		this.listener = listener;
		return this;
	}
	
}
