/*
 * Builds scale animations centred on their view and starts animations either immediately or after
 * a delay measured by an `MWTimer`. The shorter `startAnimation` overloads pass a null listener
 * and then a zero delay down to the five-argument version, which does the work.
 */
package com.jalsalia.mUtils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.jalsalia.mUtils.classes.MWTimer;

public class AnimationUtils
{
    public enum AnimationMode
    {
        in, out
    }

    /**
     * "in" scales from 0 to 1 and "out" from 1 to 0. Both axes use pivot 0.5 relative to the view
     * itself, which is its centre.
     */
    public static Animation createScaleCenterAnimation(AnimationMode mode, long duration)
    {
        int mFrom = 0;
        int mTo = 1;

        int from = mFrom;
        int to = mTo;

        if (mode == AnimationMode.out)
        {
            from = mTo;
            to = mFrom;
        }

        Animation animation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);

        return animation;
    }

    public static void startAnimation(final View view, final Animation animation, long duration,
            long delay, Animation.AnimationListener listener)
    {
        // Overwrites any duration set earlier, such as the one given to
        // `createScaleCenterAnimation`.
        animation.setDuration(duration);

        // A null listener leaves any listener already attached to the animation in place.
        if (listener != null)
            animation.setAnimationListener(listener);

        // Only an exact 0 starts at once on the calling thread; any other value, negative
        // included, goes through the timer.
        if (delay == 0)
        {
            view.startAnimation(animation);
        }
        else
        {
            new MWTimer(delay, false, new MWTimer.MWTimerDelegate()
            {
                @Override
                public void onTimerTick(MWTimer timer)
                {
                    // The animation starts from the timer's tick callback instead of the calling
                    // thread.
                    view.startAnimation(animation);
                }
            });

        }
    }

    public static void startAnimation(final View view, final Animation animation, long duration,
            long delay)
    {
        AnimationUtils.startAnimation(view, animation, duration, delay, null);
    }

    public static void startAnimation(final View view, Animation animation, long duration)
    {
        AnimationUtils.startAnimation(view, animation, duration, 0);
    }
}
