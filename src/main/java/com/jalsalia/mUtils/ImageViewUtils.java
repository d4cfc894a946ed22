/*
 * Builds ImageViews from bitmaps, assets or resources, scales their bitmaps to a target size, and
 * recycles them. Every bitmap is reached through the private getBitmap, which only sees a
 * BitmapDrawable. The recycle and scale helpers can be applied to a whole view tree through
 * ViewUtils.getAllChildViews. Loading and resizing are delegated to BitmapUtils.
 */
package com.jalsalia.mUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MWImageView;

import java.util.List;

@SuppressWarnings("unused")
public class ImageViewUtils
{
    /**
     * Scales only when both desired sizes are positive, otherwise it shows the bitmap unchanged.
     * Bounds adjustment is turned on whenever the shown bitmap is larger than either desired size,
     * so with 0 x 0 it is always on for a non-empty bitmap. The minimum and maximum size are set
     * only for nonzero values, and the scale type is always CENTER_CROP.
     */
    public static void setBitmap(ImageView view, Bitmap bitmap, int desiredWidth, int desiredHeight)
    {

        Bitmap resultBitmap;

        if (desiredWidth > 0 && desiredHeight > 0)
        {
            resultBitmap = BitmapUtils.scale(view.getContext(), bitmap, desiredWidth, desiredHeight, true);
            view.setImageBitmap(resultBitmap);
        }
        else
        {
            resultBitmap = bitmap;
            view.setImageBitmap(bitmap);
        }

        if (resultBitmap != null)
        {
            if (desiredWidth < resultBitmap.getWidth() || desiredHeight < resultBitmap.getHeight())
            {
                view.setAdjustViewBounds(true);
            }
            if (desiredHeight != 0) view.setMinimumHeight(desiredHeight);
            if (desiredWidth != 0) view.setMinimumWidth(desiredWidth);
            if (desiredHeight != 0) view.setMaxHeight(desiredHeight);
            if (desiredWidth != 0) view.setMaxWidth(desiredWidth);
        }

        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public static void setBitmap(ImageView view, String assetName, int desiredWidth, int desiredHeight)
    {

        Bitmap bitmap = BitmapUtils.getBitmap(view.getContext(), assetName);
        setBitmap(view, bitmap, desiredWidth, desiredHeight);
    }

    /**
     * Example: with the smaller screen side at 480 pixels and a factor of 0.25, the image is set
     * to 120 x 120.
     */
    public static void setBitmap(ImageView view, String assetName, double desiredSizeRelativeToSmalestDimension)
    {

        int desiredSize = (int) (DisplayUtils.getSmallerScreenDimension(view.getContext()) *
                desiredSizeRelativeToSmalestDimension);

        setBitmap(view, assetName, desiredSize, desiredSize);
    }

    /**
     * Unlike the other factories, this one leaves the view's default scale type.
     */
    public static ImageView createImageView(Context context, String assetName)
    {

        ImageView view = new MWImageView(context);
        Bitmap bitmap = BitmapUtils.getBitmap(view.getContext(), assetName);
        view.setImageBitmap(bitmap);

        return view;
    }

    public static ImageView createImageView(Context context, Bitmap bitmap)
    {
        ImageView view = new MWImageView(context);
        view.setImageBitmap(bitmap);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return view;
    }

    public static ImageView createImageView(Context context, int resId)
    {

        ImageView view = new MWImageView(context);
        view.setImageBitmap(BitmapUtils.getBitmap(context, resId));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return view;
    }

    public static ImageView createImageView(Context context, String assetName, int desiredWidth, int desiredHeight)
    {

        ImageView view = new MWImageView(context);
        setBitmap(view, assetName, desiredWidth, desiredHeight);
        return view;
    }

    public static ImageView createImageView(Context context, String assetName, double desiredSizeRelativeToSmalestDimension)
    {

        ImageView view = new MWImageView(context);
        setBitmap(view, assetName, desiredSizeRelativeToSmalestDimension);
        return view;
    }

    /**
     * Returns null for a null view, no drawable, or any drawable that is not a BitmapDrawable.
     */
    private static Bitmap getBitmap(ImageView imageView)
    {
        Bitmap bitmap = null;
        if (imageView != null)
        {
            Drawable imageDrawable = imageView.getDrawable();
            if (imageDrawable instanceof BitmapDrawable)
            {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageDrawable;
                if (bitmapDrawable != null)
                {
                    bitmap = bitmapDrawable.getBitmap();
                }
            }
        }
        return bitmap;
    }

    /**
     * The view is cleared before recycling so that it does not go on drawing a recycled bitmap.
     */
    public static void recycle(ImageView imageView)
    {
        Bitmap bitmap = getBitmap(imageView);
        if (bitmap != null)
        {
            imageView.setImageBitmap(null);
            if (!bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }
    }

    /**
     * A view with no reachable bitmap also counts as recycled.
     */
    public static boolean isRecycled(ImageView imageView)
    {
        Bitmap bitmap = getBitmap(imageView);
        return bitmap == null || bitmap.isRecycled();
    }

    public static void recycleAllChildren(ViewGroup mainView)
    {
        List<View> allChildren = ViewUtils.getAllChildViews(mainView);
        for (View view : allChildren)
        {
            ImageView imageChildOfView = view instanceof ImageView ? (ImageView) view : null;
            if (imageChildOfView != null)
            {
                recycle(imageChildOfView);
            }
        }
    }

    /**
     * Skips bitmaps with a side below minLengthInPixel and those that BitmapUtils.wasScaled
     * reports as already scaled. It uses the laid-out view size when there is one, else the bitmap
     * size. For example, a 200 x 100 view with factor 0.5 gets a 100 x 50 bitmap, and a 320
     * density becomes 160.
     */
    public static void scale(ImageView imageView, double factor, int minLengthInPixel)
    {
        Bitmap bitmap = getBitmap(imageView);
        if (bitmap != null && bitmap.getWidth() >= minLengthInPixel
                && bitmap.getHeight() >= minLengthInPixel && !BitmapUtils.wasScaled(bitmap))
        {
            int oWidth = imageView.getWidth() > 0 ? imageView.getWidth() : bitmap.getWidth();
            int oHeight = imageView.getHeight() > 0 ? imageView.getHeight() : bitmap.getHeight();

            int width = MathUtils.round(oWidth * factor);
            int height = MathUtils.round(oHeight * factor);

            // Very small factors can round a side to 0, so each side is kept at least 1 pixel.
            height = height == 0 ? 1 : height;
            width = width == 0 ? 1 : width;

            if (oWidth != width || oHeight != height)
            {
                Bitmap newBitmap = BitmapUtils.scale(imageView.getContext(), bitmap, width, height, true);
                newBitmap.setDensity(MathUtils.round(bitmap.getDensity() * factor));

                imageView.setImageBitmap(newBitmap);
            }
            // Logged for every bitmap that passed the checks above, even when no new bitmap was
            // set.
            LOG.v(BitmapUtils.class, "scale bitmap from " + oWidth + " x " + oHeight + " to " + width + " x " + height + " (" + factor + ")");
        }
    }

    public static void scaleImageViewBitmaps(View view, double factor, int minSize)
    {
        List<View> children = ViewUtils.getAllChildViews(view, true);
        for (View aView : children)
        {
            if (aView instanceof ImageView)
            {
                scale((ImageView) aView, factor, minSize);
            }
        }
    }

}
