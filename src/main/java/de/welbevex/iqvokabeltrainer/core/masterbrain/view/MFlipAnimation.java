/*
 * An Animation subclass whose applyTransformation leaves the passed Transformation unchanged at
 * every step.
 */
package de.welbevex.iqvokabeltrainer.core.masterbrain.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MFlipAnimation extends Animation {

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    }
}
