/*
 * Gets an image from the camera or the gallery through the current MWActivity and hands it to a
 * delegate as a Bitmap. Each flow starts an activity with its own request code and registers a
 * result delegate that checks that code. The delegate loads the image file downscaled relative to
 * the screen and reports the Bitmap or null. The camera flow writes to a fixed temporary file in
 * external storage, rotates the result by its EXIF orientation and deletes the file. When loading
 * fails, it falls back to the "data" extra.
 */
package com.jalsalia.mUtils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MWActivity;

import java.io.File;
import java.io.IOException;

public class CameraUtils {

    /**
     * Separate request codes let each result delegate recognise its own flow in onActivityResult.
     */
    private static final int REQUEST_CODE = 349345983;
    private static final String imageCaptureActionTmpFileName = "image_capture_action.jpg";

    public static interface StartCameraDelegate
    {
        void cameraDidFinish(Bitmap bitmap);
    }



    public static void startCamera(StartCameraDelegate delegate)
    {
        // Double.MAX_VALUE saturates to Integer.MAX_VALUE in BitmapUtils, so the photo loads at
        // full size.
        startCamera(Double.MAX_VALUE,delegate);
    }

    public static void startCamera(final double sizeRelativeToScreen, final StartCameraDelegate delegate)
    {
        final MWActivity activity = MWActivity.getCurrentRunningActivity();

        // One fixed file name means a second capture overwrites the first photo unless the first
        // was already read and deleted.
        final File imageFile = new File(Environment.getExternalStorageDirectory(), imageCaptureActionTmpFileName);


        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        activity.startActivityForResult(intent,REQUEST_CODE,new MWActivity.OnActivityResultDelegate()
        {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data)
            {

                // Only the request code is checked, so whatever the result code, the file is tried
                // first and the extra serves as fallback.
                if(requestCode == REQUEST_CODE)
                {
                    Bitmap bitmap = BitmapUtils.loadBitmapRelativeToScreen(activity, imageFile, sizeRelativeToScreen);

                    if(bitmap != null)
                    {
                        try
                        {
                            bitmap = adjustBitmapForCameraOrientation(Uri.fromFile(imageFile),bitmap);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Deleted whether or not loading worked, so a later capture never reads a
                    // leftover photo.
                    imageFile.delete();

                    if(bitmap == null)
                    {
                        LOG.e(CameraUtils.class,"bitmap could not be load from file " + imageFile.getAbsolutePath());

                        // The capture intent can return a small Bitmap in the "data" extra, and it
                        // stands in for the failed file load.
                        if(data != null && data.getExtras() != null)
                        {
                            Bundle extras = data.getExtras();
                            bitmap = (Bitmap) extras.get("data");
                        }
                    }

                    if(delegate != null)
                    {
                        delegate.cameraDidFinish(bitmap);
                    }


                }
            }
        });
    }

    /**
     * Takes the first row of the MediaStore DATA column. A null intent, a null cursor, no row or
     * no path returns null.
     */
    private static File getPickedImageFile(Context context, Intent pictureData)
    {
        File imageFile = null;

        if (pictureData!=null)
        {
            Uri selectedImageUri = pictureData.getData();

            // The projection holds only the DATA column, so index 0 reads the file path.
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = context.getContentResolver().query(selectedImageUri,filePath, null, null, null);
            String path = null;
            if (c != null)
            {
                try
                {
                    if (c.moveToFirst())
                        path = c.getString(0);
                }
                finally
                {
                    c.close();
                }
            }

            if (path != null)
                imageFile = new File(path);
        }

        return imageFile;
    }

    private static final int REQUEST_CODE_IMAGE_PICKER = 234328484;

    public static interface StartImagePickerDelegate
    {
        void imagePickerDidFinish(Bitmap bitmap);
    }

    /**
     * Rotation applies to the already decoded bitmap, so the sampled size is kept and width and
     * height swap for 90 or 270: 400x300 with ROTATE_90 becomes 300x400. An unreadable file makes
     * the EXIF read throw IOException, and the caller then keeps the unrotated bitmap.
     */
    private static Bitmap adjustBitmapForCameraOrientation(Uri photoUri, Bitmap originalBitmap) throws IOException {

        Bitmap resultBitmap = null;

        // JPEG images might have EXIF data embedded
        ExifInterface exif = new ExifInterface(photoUri.getPath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


        int orientationDegrees = exifToDegrees(orientation);

        Matrix matrix = new Matrix();
        if (orientation != 0f) {
            matrix.preRotate(orientationDegrees);
        }

        resultBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

        return resultBitmap;

    }


    /**
     * Orientation values other than the three rotations, such as mirrored ones, give 0 and leave
     * the image as decoded.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if ( exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }




    /**
     * Picks from internal media storage through a chooser titled title; the chosen image is
     * located by its file path and loaded like a camera photo. The delegate gets null when no path
     * is found.
     */
    public static void startImagePicker(final Context c, String title, final double sizeRelativeToScreen, final StartImagePickerDelegate delegate)
    {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);

        MWActivity activity = MWActivity.getCurrentRunningActivity();

        Intent chooser = Intent.createChooser(intent, title);

        activity.startActivityForResult(chooser,REQUEST_CODE_IMAGE_PICKER,new MWActivity.OnActivityResultDelegate()
        {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data)
            {
                if(requestCode == REQUEST_CODE_IMAGE_PICKER)
                {
                    File pickedImageFile = getPickedImageFile(c,data);
                    
                    if(pickedImageFile != null)
                    {
                        LOG.v(CameraUtils.class,"picked image " + pickedImageFile.getAbsolutePath());
                    }
                    
                    Bitmap b = pickedImageFile == null ? null : BitmapUtils.loadBitmapRelativeToScreen(c, pickedImageFile, sizeRelativeToScreen);

                    if(delegate != null)
                    {
                        delegate.imagePickerDidFinish(b);
                    }


                }
            }
        });
    }
}
