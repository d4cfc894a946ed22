/*
 * Static helpers for one activity: making its window fullscreen, and walking the views under its
 * root, found through `ViewUtils`, to recycle or rescale the bitmaps of its ImageViews through
 * `ImageViewUtils`.
 */
package com.jalsalia.mUtils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalsalia.mUtils.classes.LOG;

import java.util.List;

public class ActivityUtils
{
    /**
     * `requestWindowFeature` must run before the activity sets its content view; Android throws if
     * it is called later.
     */
    public static void makeFullscreen(Activity activity)
    {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Collects the views under the activity's root and recycles each one that is an `ImageView`,
     * skipping all other view types.
     */
    public static void destroy(Activity activity)
    {
        LOG.v(ActivityUtils.class, "destroy activity " + activity.toString());

        List<View> views = ViewUtils.getAllChildViews(ViewUtils.getRootView(activity), true);

        for (View view : views)
        {
            if (view instanceof ImageView)
            {
                ImageViewUtils.recycle((ImageView) view);
            }
        }
    }

    public static void scaleImageViewBitmaps(Activity activity, double factor, int thresholdWidth)
    {
        LOG.v(ActivityUtils.class,
                "scale ImageView Bitmaps of activity " + activity.toString() + " by factor " + factor);

        // Passes the root view, so every ImageView under it is a candidate for scaling with the
        // given factor and width threshold.
        ImageViewUtils.scaleImageViewBitmaps(ViewUtils.getRootView(activity), factor, thresholdWidth);
    }
}
