/*
 * Loads Bitmaps from app assets, drawable resources and files, and saves them as JPEG to
 * app-private storage. Asset loading resolves a missing extension by trying .png, then .jpg. It
 * then decodes either at full size or, given a requested size, with a power-of-two sample size
 * found by a bounds-only pass over a marked stream. File loading reads the image header for its
 * dimensions and divides the diagonal by a pixel limit to get a decoder sample size. It then
 * decodes through a buffered stream. Failures are caught and reported as a null Bitmap.
 */
package com.jalsalia.mUtils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.jalsalia.mUtils.classes.LOG;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils
{

    /**
     * Width and height of 0 make size 0, which getImageBitmap decodes at full resolution.
     */
    public static Bitmap getBitmap(Context c, String filename)
    {
        if (filename == null)
            return null;

        return getBitmap(c, filename, 0, 0);
    }


    public static Bitmap getBitmap(Context c, int resId)
    {
        return getBitmap(c, resId, 0, 0);
    }

    /**
     * The smaller of width and height becomes the size hint, so the asset is downsampled rather
     * than scaled to exactly these dimensions.
     */
    public static Bitmap getBitmap(Context c, String filename, int width, int height)
    {
        int size = Math.min(width, height);

        return getImageBitmap(c, filename, size);
    }

    /**
     * The drawable's bitmap is scaled to exactly width by height, ignoring aspect ratio, and 0 for
     * either keeps it unscaled. A resId of 0 or any null result logs the low-memory message and
     * returns null.
     */
    public static Bitmap getBitmap(Context c, int resId, int width, int height)
    {
        Bitmap bitmap = null;

        if (resId != 0)
        {
            // The resource must be a bitmap drawable for this cast to succeed.
            BitmapDrawable bmdrawable = (BitmapDrawable) c.getResources().getDrawable(resId);

            if (bmdrawable != null)
            {
                bitmap = bmdrawable.getBitmap();

                if (bitmap != null)
                {
                    bitmap = scale(c, bitmap, width, height, true);
                }
            }
        }

        if (bitmap == null)
        {
            LOG.e(BitmapUtils.class, "Low Memory!");
        }

        return bitmap;
    }

    /**
     * Returns the input unchanged when it is null or either target dimension is 0.
     */
    public static Bitmap scale(Context c, Bitmap bitmap, int width, int height, boolean filter)
    {
        if (bitmap != null && width != 0 && height != 0)
        {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, filter);
        }

        return bitmap;
    }

    /**
     * Writes into the app-private directory named folder, which getDir creates if absent, with
     * quality 0 to 100 as the JPEG level. Errors opening the file are printed, and errors on close
     * are ignored.
     */
    public static void saveToInternalStorage(Bitmap bitmapImage, int quality, Context c, String folder, String filename)
    {
        File directory = c.getDir(folder, Context.MODE_PRIVATE);

        File path = new File(directory, filename);

        FileOutputStream fos = null;
        try
        {
            System.out.println(path);
            fos = new FileOutputStream(path);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (fos != null)
                    fos.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Integer.MAX_VALUE as the limit makes diagonal divided by limit 0, and BitmapFactory treats
     * any sample size of 1 or less as 1, so the file decodes at full size.
     */
    public static Bitmap loadBitmap(Context c, File imageFile)
    {
        return loadBitmap(c, imageFile, Integer.MAX_VALUE);
    }

    /**
     * inTempStorage gives the decoder a 32 KiB scratch buffer. inSampleSize keeps one of every n
     * pixels per axis, with the decoder rounding n down to a power of two.
     */
    private static Bitmap decodeStream(InputStream is, int sampleSize)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;                     // Disable Dithering mode
        options.inPurgeable = true;                   // Tell to gc that whether it needs free memory, the Bitmap can be cleared
        options.inInputShareable = true;              // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
        options.inTempStorage = new byte[32 * 1024];
        options.inSampleSize = sampleSize;  
        
        return BitmapFactory.decodeStream(is, null, options);
    }
    
    /**
     * Closing the buffered stream also closes the file stream under it; the file stream is closed
     * on its own only when the buffer was never built.
     */
    private static Bitmap decodeFile(File file, int sampleSize) 
    {
        Bitmap bitmap = null;

        if(file != null)
        {
            InputStream fs = null;
            BufferedInputStream bs = null;
            
            try 
            {
                fs = new FileInputStream(file);
                bs = new BufferedInputStream(fs, 8*1024);
                bitmap = decodeStream(bs, sampleSize);
             } 
            catch (Exception e) 
            {
                e.printStackTrace();
            } 
            finally
            {
                try 
                {
                    if (bs != null) 
                        bs.close();
                    else if (fs != null) 
                        fs.close(); 
                } 
                catch (Exception e) 
                {
                }
            }
        }

        return bitmap;
    }
    
    /**
     * The sample size is the image diagonal divided by the limit in integer arithmetic: a
     * 4000x3000 photo has diagonal 5000, so a limit of 1250 gives 4 and a limit of 2000 gives 2. A
     * limit of 0 returns null before the division.
     */
    private static Bitmap loadBitmap(Context c, File imageFile, int maxSize)
    {
        Bitmap bitmap = null;
        
        if(maxSize != 0)
        {
            int diagonalSize = getDiagonalSize(imageFile);
            int sampleSize = diagonalSize/maxSize;
            
            bitmap = decodeFile(imageFile,sampleSize);
                        
        }
        
        return bitmap;
    }
    
    /**
     * The limit is the screen diagonal from DisplayUtils times the factor. The int cast saturates,
     * so a huge factor such as Double.MAX_VALUE yields Integer.MAX_VALUE and a full-size decode.
     */
    public static Bitmap loadBitmapRelativeToScreen(Context c, File imageFile, double sizeRelativeToScreen)
    {
        int maxSize = (int) (DisplayUtils.getScreenDiagonal(c) * sizeRelativeToScreen);
        
        Bitmap bitmap = loadBitmap(c,imageFile,maxSize);
        
        return bitmap;
    }
    
    public static Bitmap loadBitmapFromInternalStorage(Context c, String folder, String filename)
    {
        File directory = c.getDir(folder, Context.MODE_PRIVATE);
        
        File path = new File(directory,filename);
        
        Bitmap bitmap = loadBitmap(c, path);
        
        return bitmap;
    }
    
    /**
     * inJustDecodeBounds makes the decoder read only the header and fill outWidth and outHeight
     * without allocating pixels; the stream is consumed in doing so.
     */
    private static BitmapFactory.Options getOptionsFromInputStream(InputStream is)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(is, null, options);
        return options;
    }
    
    /**
    * Returns an object with "x" and "y" as the horizontal
    * and vertical dimensions of this image, respectively.
    * The image can be read from File "f".
    */
    private static Point getDimensions(File f)
    {
      // A file that can't be opened or closed yields 0 by 0.
      try
      {
        FileInputStream fs = new FileInputStream(f);
        BitmapFactory.Options options = getOptionsFromInputStream(fs);
        fs.close();
        
        return new Point(options.outWidth, options.outHeight);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }

      return new Point(0, 0);
    }
    
    private static int getPixelCount(File f)
    {
        // A null file counts as 0 pixels.
        int pixelcount = 0;
        
        if(f != null)
        {
            Point dimensions = getDimensions(f);
            
            pixelcount = dimensions.x * dimensions.y;
        }
        
        return pixelcount;
    }
    
    private static int getDiagonalSize(File f)
    {
        // A 3000 by 4000 image gives sqrt(9,000,000 + 16,000,000) = 5000. A null or unreadable
        // file gives 0, which makes loadBitmap's sample size 0 and its decode full size.
        Point dimensions = f == null ? new Point(0, 0) : getDimensions(f);
        
        int diagonalsize = MathUtils.round(Math.sqrt(dimensions.x * dimensions.x + dimensions.y * dimensions.y));
        
        return diagonalsize;
    }

   /**
    * minEdgeLength is a minimum edge length, not a decoder sample size. For example, 1024x768
    * with a target of 225 halves once to 512x384, giving a scale of 2. The stream is read twice,
    * so it must support mark and reset, as an asset stream does.
    */
   public static Bitmap decodeFileStream(InputStream fs, int minEdgeLength) throws IOException
  {
      Point dimensions;
      
      
      LOG.v(BitmapUtils.class, "decode bitmap with sample size " + minEdgeLength);

      // the bounds pass reads the stream, so the pixels are decoded from its marked start
      fs.mark(Integer.MAX_VALUE);
      BitmapFactory.Options options = getOptionsFromInputStream(fs);
      fs.reset();

      dimensions = new Point(options.outWidth, options.outHeight);
      
      int scale = 1;
      
      // halve the dimensions while both stay at least the requested size
      while (dimensions.x / 2 >= minEdgeLength &&  dimensions.y / 2 >= minEdgeLength)
      {
        dimensions.x/=2;
        dimensions.y/=2;
        
        scale *= 2;
      }
      
      BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
      // This option set lacks inJustDecodeBounds, so pixels decode at 1/scale per axis, 512x384 in
      // the example above.
      scaledOptions.inSampleSize = scale;

      return BitmapFactory.decodeStream(fs, null, scaledOptions);
  }
    
    /**
     * Opening the asset and closing it at once is the existence test; any IOException counts as
     * missing.
     */
    private static boolean assetExists(Context c, String filename)
    {
        AssetManager assetMgr = c.getAssets();

        try
        {
            assetMgr.open(filename).close();

            return true;
        }
        catch (IOException e)
        {
        }

        return false;
    }
    
    public static Bitmap getImageBitmap(Context c, String filename, int size)
    {
        // The size shrinks by 0.75 to the minimum edge length, so 300 gives 225. A size of 0
        // decodes the whole image directly; IOException and OutOfMemoryError are printed and leave
        // the result null.
        int minEdgeLength = MathUtils.round(size * 0.75);
        
        Bitmap bitmap = null;
        AssetManager assetMgr = null;

        if (filename != null)
        {
            // try to determine bitmap file extension
            if (assetExists(c, filename) == false)
            {
                if (assetExists(c, filename + ".png") == true)
                {
                    filename += ".png";
                }
                else if (assetExists(c, filename + ".jpg") == true)
                {
                    filename += ".jpg";
                }
                else
                    return null; // filename not exists
            }

            try
            {
                assetMgr = c.getAssets();

                InputStream is = assetMgr.open(filename);

                try
                {
                    if(minEdgeLength == 0)
                    {
                        bitmap = BitmapFactory.decodeStream(is);
                    }
                    else
                        bitmap = decodeFileStream(is, minEdgeLength);
                }
                finally
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                bitmap = null;
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    
    public static boolean wasScaled(Bitmap bitmap)
    {
        int density = bitmap.getDensity();
        
        // True for any density other than the default, high, medium and low constants, for example
        // 320 or 480; a bitmap with no density set also counts as scaled.
        return !(density == DisplayMetrics.DENSITY_DEFAULT || density == DisplayMetrics.DENSITY_HIGH || density == DisplayMetrics.DENSITY_MEDIUM || density == DisplayMetrics.DENSITY_LOW);
    }

}
