/*
 * ImageView subclass with no behaviour of its own; its three constructors pass their arguments
 * straight to the matching ImageView constructors.
 */
package com.jalsalia.mUtils.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MWImageView extends ImageView {

	public MWImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MWImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MWImageView(Context context) {
		super(context);
	}

}
