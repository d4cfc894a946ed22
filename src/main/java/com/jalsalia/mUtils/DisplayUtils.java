/*
 * Reads the default display's size and the screen density from a context to get screen measures in
 * pixels and to convert between density-independent points and pixels.
 */
package com.jalsalia.mUtils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.jalsalia.mUtils.classes.MWActivity;

@SuppressWarnings("unused")
public class DisplayUtils
{

    public static int getScreenDiagonal(Context context)
    {

        Point screenDimensions = getScreenDimensions(context);

        // Example: a 480 x 800 screen gives sqrt(230400 + 640000) = 932.95, which rounds to 933.
        return MathUtils.round(Math.sqrt(screenDimensions.x * screenDimensions.x + screenDimensions.y * screenDimensions.y));

    }

    public static Point getScreenDimensions()
    {

        // Uses the activity returned by MWActivity.getCurrentRunningActivity() as the context.
        return getScreenDimensions(MWActivity.getCurrentRunningActivity());
    }

    public static Point getScreenDimensions(Context context)
    {

        return getScreenDimensions(context, 1);
    }

    /**
     * Integer division truncates each side, and a divideByNumber of zero throws
     * ArithmeticException.
     */
    public static Point getScreenDimensions(Context context, int divideByNumber)
    {

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int width = display.getWidth() / divideByNumber;
        int height = display.getHeight() / divideByNumber;

        return new Point(width, height);
    }

    public static int getSmallerScreenDimension(Context context)
    {

        Point screenDimensions = getScreenDimensions(context);

        return Math.min(screenDimensions.x, screenDimensions.y);
    }

    public static int pixelFromPt(Context context, double ptValue)
    {

        if (ptValue == 0)
        {
            return 0;
        }

        final float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel, for
        // example 11 pt at density 1.5 gives 16.5 + 0.5 = 17.
        return (int) (ptValue * scale + 0.5f);
    }

    public static double pointsFromPixel(Context context, int pixelValue)
    {

        final float scale = context.getResources().getDisplayMetrics().density;
        // Mirrors pixelFromPt by taking the 0.5 back off before dividing by density, and clamps
        // the result so it never goes below zero.
        double pt = Math.max((pixelValue - 0.5f) / scale, 0.0f);

        return pt;
    }
}
