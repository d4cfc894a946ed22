/*
 * Flips an ImageView in two scale animations. The first squeezes its width from full to zero
 * around the centre. Its end callback swaps in the target bitmap and runs a second half that grows
 * the width back. The end of the second half notifies the listener.
 */
package de.welbevex.iqvokabeltrainer.core.masterbrain.view;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * This class starts an animation in which an image is flipped.
 */
public class FlipAnimation implements Animation.AnimationListener {

    private FlipAnimationListener listener;
    private Animation currentAnimation;
    private ImageView imageToAnimate;
    /**
     * Tells onAnimationEnd which half just ended; start resets it, so each new start begins again
     * with the first half.
     */
    private boolean firstHalfOfAnimation;
    private Bitmap targetBitmap;

    public void start(final ImageView imageToAnimate, final Bitmap targetBitmap) {
        this.imageToAnimate = imageToAnimate;
        this.targetBitmap = targetBitmap;
        firstHalfOfAnimation = true;

        // Pivots relative to the image itself, so 0.5f centres the scale.
        currentAnimation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each half lasts 250 ms, so a full flip takes 500 ms.
        currentAnimation.setDuration(250);
        currentAnimation.setAnimationListener(this);
        imageToAnimate.startAnimation(currentAnimation);
    }


    // AnimationListener method

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (firstHalfOfAnimation) {
            firstHalfOfAnimation = false;
            // Swapping the bitmap while the width is zero hides the change of image.
            imageToAnimate.setImageBitmap(targetBitmap);

            currentAnimation = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            currentAnimation.setDuration(250);
            currentAnimation.setAnimationListener(this);
            imageToAnimate.setAnimation(currentAnimation);
        } else {
            // Clears the finished animation from the view before reporting completion; the
            // listener is optional.
            imageToAnimate.setAnimation(null);
            if (listener != null)
                listener.flipAnimationDidFinish(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    // getter / setter

    public void setListener(FlipAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
