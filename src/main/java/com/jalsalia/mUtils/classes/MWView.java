/*
 * Abstract View base whose three constructors each call init right after the View constructor, so
 * subclasses put their setup in one place.
 */
package com.jalsalia.mUtils.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class MWView extends View {

	public MWView(Context context) {
		super(context);
		init();
	}

	public MWView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MWView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs inside the superclass constructor, before subclass field initializers, which can
	 * overwrite values set here.
	 */
	public abstract void init();
}
