/*
 * Saves each uncaught exception as a timestamped report file in a subdirectory of the app cache
 * directory, and posts the files left from earlier runs to a web address. `setup` must run first,
 * because it fills the static `path`, `context` and `url` that every other method reads. On a
 * crash, the installed handler runs `saveCrashLog`, which builds the text with `getCrashReport`,
 * names the file with `getTimeStamp` and writes it with `writeToFile`. The crash then goes on to
 * the previous handler. During `setup`, `checkOldLogs` lists the directory, posts each file
 * through `sendToServer` and `sendStringWithHttpPost`, and deletes only the files whose post got
 * status 200.
 */
package com.jalsalia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class NMCrashLogger
{
    /**
     * Log tag taken from the class's simple name and used by every `Log.v` call here.
     */
    private static final String tag = NMCrashLogger.class.getSimpleName();

    private static final String fileSuffix = ".log";
    /**
     * Joined under the app cache directory in `setup`, so reports live at
     * `<cacheDir>/crashlogs/<timestamp>.log`.
     */
    private static final String subDirNameInCashDir = "crashlogs";

    /**
     * `path`, `context` and `url` stay null until `setup` runs; saving, reporting and posting all
     * read them.
     */
    private static String path;
    private static Context context;

    private static String url;

    /**
     * `setup` appends the identifier unchanged, so it becomes the value of the final query
     * parameter.
     */
    private static final String NEXT_MUNICH_URL = "http://partner.crashmailer.example/mailer/email.php?filename=crashlog.txt&identifier=";

    /**
     * Private constructor, since the class has only static members.
     */
    private NMCrashLogger()
    {

    }

    public static void setup(Context context, String identifier)
    {
        NMCrashLogger.context = context;
        path = context.getCacheDir() + File.separator + subDirNameInCashDir;
        // With identifier "abc", the post target is this base string followed by "abc".
        url = NEXT_MUNICH_URL + identifier;
        // Each installed handler keeps the one in place before it, so the chain continues after
        // saving. After a second setup call a crash is saved by both handlers (the same file when
        // within one second) and then reaches the handler from before the first setup once.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
                // The file is written before the previous handler is called, because that handler
                // may end the process.
                saveCrashLog(thread, ex);

                if (defaultUncaughtExceptionHandler != null)
                {
                    defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                }
            }
        });

        // Uploads run on the thread that called `setup` and block it until every post finishes or
        // fails. The handler installed above only writes files later, when a crash happens.
        checkOldLogs();
    }

    /**
     * Returns true only when the response status is exactly 200. Any exception is printed and
     * gives false, including one thrown while `url` is still null. The content is sent as the
     * request body.
     */
    public static boolean sendStringWithHttpPost(String content, String name)
    {
        boolean success = false;

        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);

            StringEntity entity = new StringEntity(content);
            httppost.setEntity(entity);
            HttpResponse response = httpclient.execute(httppost);

            System.out.println("status == " + response.getStatusLine());
            System.out.println("getRequestLine == " + httppost.getRequestLine());

            // Other 2xx codes also count as failures, so the file is kept and sent again on the
            // next `setup`.
            if (response.getStatusLine().getStatusCode() == 200)
            {
                success = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Reads the whole file into memory before posting. If reading fails, whatever text was read,
     * possibly an empty string, is still posted.
     */
    private static boolean sendToServer(File file)
    {
        String name = file.getName();
        String crashLogContent  = readFile(file);
        Log.v(tag, "send to server: " + crashLogContent);

        return sendStringWithHttpPost(crashLogContent, name);
    }

    private static void checkOldLogs()
    {
        // A missing directory yields an empty array, so the loop does nothing on a first run.
        File[] files = listFiles(path);

        for (File file : files)
        {
            boolean success = sendToServer(file);

            // Only posted files are deleted; failed ones stay on disk and are retried on a later
            // `setup`. A false `didDelete` is logged and nothing else.
            if (success)
            {
                boolean didDelete = file.delete();
                Log.v(tag, "successfully send http post to " + url + " deleted file with success "
                            + didDelete);
            }
            else
            {
                Log.v(tag, "failed to send http post to " + url);
            }
        }
    }

    /**
     * Joins year, month, day, hour, minute and second with "-". `Calendar.MONTH` is zero-based, so
     * March appears as 2, and no value is zero-padded, so minute 7 appears as "7". Two crashes
     * within the same second get the same name, and the later one overwrites the earlier.
     */
    private static String getTimeStamp()
    {
        String time = "";

        Calendar cal = Calendar.getInstance();

        String separator = "-";
        int[] options = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };

        for (int option : options)
        {
            time += cal.get(option);

            // Compares constants rather than positions, which works because each of the six
            // `Calendar` field constants differs from the others.
            if (option != options[options.length - 1])
                time += separator;
        }

        return time;
    }

    private static void saveCrashLog(Thread thread, Throwable ex)
    {
        // Creates the crash directory if it is missing. The result is ignored; if creation fails,
        // the write below fails and its exception is swallowed.
        new File(path).mkdirs();

        String fileName;
        String content = "";

        content = getCrashReport(thread, ex);
        fileName = getTimeStamp();

        // For example, `path` plus "/2024-0-9-14-7-3" plus ".log" gives the full file name.
        String fileAddress = path + "/" + fileName + fileSuffix;
        Log.v(tag, "saving crash report to file " + fileAddress + " content: " + content);
        writeToFile(content, fileAddress);
    }

    /**
     * Captures the full `printStackTrace` output, including any "Caused by" sections, as a string.
     */
    private static String printedStackTrace(Throwable tr)
    {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        tr.printStackTrace(printWriter);

        String stacktrace = result.toString();
        printWriter.close();

        return stacktrace;
    }

    /**
     * `FileWriter` replaces any existing file at the address. Every exception is printed and
     * swallowed, so saving a crash never throws back into the uncaught-exception handler.
     */
    private static void writeToFile(String content, String fileAddress)
    {
        try
        {
            BufferedWriter writer = new BufferedWriter(new FileWriter(fileAddress));
            writer.append(content);
            writer.flush();
            writer.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads line by line and adds "\n" after each line, so "\r\n" endings become "\n" and a final
     * newline is always present. On an error it returns the text read up to that point.
     */
    private static String readFile(File file)
    {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader;

        try
        {
            reader = new BufferedReader(new FileReader(file.getAbsolutePath()));

            String line;
            while ((line = reader.readLine()) != null)
            {
                stringBuilder.append(line + "\n");
            }
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * Uses the `context` stored by `setup`. The report is plain text: a version line, storage,
     * memory and build fields, then the stack trace last.
     */
    private static String getCrashReport(Thread thread, Throwable ex)
    {
        String stackTrace = printedStackTrace(ex);
        PackageInfo pi = SystemInformations.getPackageInfo(context);

        String report = "";
        report += pi.versionName + " v" + pi.versionCode + "\n";
        report += "disk space: " + SystemInformations.getAvailableInternalDiskSpaceInMB() + "MB free from total " + SystemInformations.getTotalInternalDiskSpaceInMB()
                + "MB \n";
        report += "available memory: " + SystemInformations.getFreeMemory(context) + "MB\n";
        report += "packageName: " + pi.packageName + "\n";
        report += "android version: " + Build.VERSION.RELEASE + "\n";
        report += "display: " + Build.DISPLAY + "\n";
        report += "device: " + Build.DEVICE + "\n";
        report += "fingerPrint: " + Build.FINGERPRINT + "\n";
        report += "user: " + Build.USER + "\n";
        report += "stack trace: " + stackTrace;

        return report;
    }

    /**
     * `File.listFiles` returns null for a missing path or a non-directory, and that null becomes
     * an empty array so callers can loop without checking.
     */
    public static File[] listFiles(String path)
    {
        File dir = new File(path);
        File[] fileArray = dir.listFiles();

        if (fileArray == null)
        {
            fileArray = new File[0];
        }

        return fileArray;
    }
}
