/*
 * File helpers for an Android app's private storage. Most names are resolved against the app's
 * files directory, through getCurrentDirectory or Context.getFileStreamPath. serialize writes an
 * object with Java serialization, by default to a temporary name that rename then moves onto the
 * real name, and deSerialize reads it back with an optional fallback file. Failures are mostly
 * turned into false, null or empty results instead of being thrown.
 */
package com.jalsalia.mUtils;

import android.content.Context;

import com.jalsalia.mUtils.classes.LOG;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class FileUtils
{
    /**
     * Appended to a file name to form the temporary file that serialize writes before renaming it.
     */
    private final static String tmpFileNameSuffix = "_tmp_";

    /**
     * Decodes the raw resource as UTF-16. On any error it logs the message and returns the lines
     * it read up to that point, which may be none.
     */
    public static List<String> readLinesOfTextFile(Context context, int rawTxtResId)
    {
        List<String> linesList = new LinkedList<String>();
        try
        {
            InputStream rawTemplateFile = context.getResources().openRawResource(rawTxtResId);
            DataInputStream in = new DataInputStream(rawTemplateFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-16")));
            String strLine;
            while ((strLine = br.readLine()) != null)
            {
                linesList.add(strLine);
            }
            in.close();
        }
        catch (Exception e)
        {
            LOG.e(FileUtils.class, "Error: " + e.getMessage());
        }

        return linesList;
    }

    /**
     * The name is appended directly to the files directory path, which already ends in a
     * separator.
     */
    public static boolean delete(Context context, String fileName)
    {

        File file = new File(getCurrentDirectory(context) + fileName);

        return file.delete();
    }

    /**
     * Returns an empty array instead of null when the files directory does not exist yet.
     */
    public static String[] list(Context context)
    {

        File dir = new File(getCurrentDirectory(context));

        if (dir.exists())
        {
            return dir.list();
        }
        else
        {
            return new String[0];
        }
    }

    public static File[] listFiles(Context context)
    {

        File dir = new File(getCurrentDirectory(context));
        if (dir.exists())
        {
            return dir.listFiles();
        }
        else
        {
            return new File[0];
        }
    }

    /**
     * File.listFiles gives null when the path is missing or is not a directory, and that case is
     * mapped to an empty array.
     */
    public static File[] listFiles(String dirPath)
    {

        File dir = new File(dirPath);
        File[] listFiles = dir.listFiles();

        if (listFiles == null)
        {
            listFiles = new File[0];
        }

        return listFiles;
    }

    /**
     * Removes any existing file and makes the parent directories, but does not create the file
     * itself; the caller's writer does that.
     */
    private static File createNewFile(Context context, String fileName)
    {
        File f = context.getFileStreamPath(fileName);
        f.delete();
        File dir = f.getParentFile();
        if (dir != null && !dir.exists())
        {
            dir.mkdirs();
        }
        return f;
    }

    /**
     * Lines are appended one after another with no separator added, so line endings must already
     * be part of each string.
     */
    public static void writeLinesToTextFile(Context context, List<String> linesList, String outFileName) throws IOException
    {

        File outFile = createNewFile(context, outFileName);

        FileWriter out = new FileWriter(outFile);

        try
        {
            for (String line : linesList)
            {
                out.append(line);
            }
            out.flush();
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Both names are resolved in the app's files directory, and the result is File.renameTo's
     * success flag.
     */
    public static boolean rename(Context context, String srcName, String dstName)
    {

        File srcFile = context.getFileStreamPath(srcName);
        File dstFile = context.getFileStreamPath(dstName);

        return srcFile.renameTo(dstFile);
    }

    public static boolean isDirectory(String fileName)
    {

        File file = new File(fileName);
        return file != null ? file.isDirectory() : null;
    }

    /**
     * Returns the path itself when it is an existing directory, otherwise its parent, which is
     * null for a bare name with no separator.
     */
    public static String getDirecotry(String fileName)
    {

        return isDirectory(fileName) ? fileName : new File(fileName).getParent();
    }

    public static String getFileName(String filePath)
    {
        return new File(filePath).getName();
    }

    /**
     * Creates the directory part of the path, and returns false if it already exists or cannot be
     * made.
     */
    public static boolean mkDirs(String filePath)
    {
        String directory = getDirecotry(filePath);
        File file = new File(directory);
        return file.mkdirs();
    }

    /**
     * Falls back to the internal cache directory when the method is missing or gives null, and
     * always returns the path with a trailing separator.
     */
    public static String getExternalCacheDir(Context context)
    {

        String path;
        boolean methodExists = ReflexionUtils.methodExists(context, "getExternalCacheDir");
        // external storage may be unavailable, in which case the directory is null and the
        // internal cache directory is used
        File externalCacheDir = methodExists ? context.getExternalCacheDir() : null;

        if (externalCacheDir != null)
        {
            path = externalCacheDir.getAbsolutePath();
        }
        else
        {
            path = context.getCacheDir().getAbsolutePath();
        }

        if (!path.endsWith(File.separator))
        {
            path = path + File.separator;
        }

        return path;
    }

    /**
     * The trailing separator lets callers append a file name straight onto the result.
     */
    public static String getCurrentDirectory(Context context)
    {

        File dir = context.getFilesDir();
        String path = dir.getPath();
        if (!path.endsWith(File.separator))
        {
            path = path + File.separator;
        }
        return path;

    }

    /**
     * With the temporary file, "prefs.dat" is first written as "prefs.dat_tmp_" and then renamed,
     * so a write that fails partway leaves the earlier "prefs.dat" untouched. The result is false
     * if writing throws or the rename fails.
     */
    public static boolean serialize(Object object, String nameOfFile, Context context,
                                    boolean useIntermediateTmpFile)
    {

        String fileNameToUse;
        if (useIntermediateTmpFile)
        {
            fileNameToUse = nameOfFile + tmpFileNameSuffix;
        }
        else
        {
            fileNameToUse = nameOfFile;
        }

        boolean success = true;
        try
        {
            FileOutputStream fos = context.openFileOutput(fileNameToUse, Context.MODE_PRIVATE);
            try
            {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(object);
                os.close();
            }
            finally
            {
                fos.close();
            }

            // The names are equal only when no temporary file was used, and then no rename is
            // needed.
            if (!nameOfFile.equals(fileNameToUse))
            {
                success = rename(context, fileNameToUse, nameOfFile);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    public static boolean serialize(Object object, String nameOfFile, Context context)
    {
        return serialize(object, nameOfFile, context, true);
    }

    public static boolean fileExists(Context context, String fileName)
    {
        File file = context.getFileStreamPath(fileName);
        return file != null && file.exists();
    }

    /**
     * Reads nameOfFile when it exists, otherwise fallBackFileName. It returns null when neither
     * exists, or when opening or deserializing throws.
     */
    public static Object deSerialize(String nameOfFile, String fallBackFileName, Context context)
    {

        if (!fileExists(context, nameOfFile) && !fileExists(context, fallBackFileName))
        {
            return null;
        }

        String fileName;
        if (fileExists(context, nameOfFile))
        {
            fileName = nameOfFile;
        }
        else
        {
            fileName = fallBackFileName;
        }

        Object object = null;
        try
        {
            FileInputStream fis = context.openFileInput(fileName);
            try
            {
                ObjectInputStream is = new ObjectInputStream(fis);

                object = is.readObject();
                is.close();
            }
            finally
            {
                fis.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Example: "a/b/c.txt" gives the directory "a/b". Context.getDir("a") makes the private
     * directory, "b" is made inside it, and the File for "c.txt" is returned without being
     * created. A path with no directory part resolves in the files directory.
     */
    public static File createPrivateFile(Context context, String filePathPure)
    {

        String dirName = getDirecotry(filePathPure);
        String fileName = getFileName(filePathPure);

        File file;
        if (dirName == null || dirName.length() == 0)
        {
            file = context.getFileStreamPath(fileName);
        }
        else
        {
            // getDir takes no separator, so only the first directory is a private one and the
            // rest are made inside it.
            int separator = dirName.indexOf(File.separatorChar);
            File dir = context.getDir(separator < 0 ? dirName : dirName.substring(0, separator), Context.MODE_PRIVATE);
            if (separator >= 0)
            {
                dir = new File(dir, dirName.substring(separator + 1));
                dir.mkdirs();
            }
            file = new File(dir, fileName);
        }
        return file;
    }

    /**
     * Passing the same name as fallback means only that one file is tried.
     */
    public static Object deSerialize(String nameOfFile, Context context)
    {
        return deSerialize(nameOfFile, nameOfFile, context);
    }

}
