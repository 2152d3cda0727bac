/*
 * Records uncaught exceptions in an appended text log and then ends the process. The constructor
 * installs the instance as the default handler. On a crash, uncaughtException calls writeCrashLog,
 * which finds the crash folder through getCrashDir and getStorageDir. It builds one record in
 * memory from getTimeStamp, getDeviceInfo, getAppInfo, the thread and the cause chain, appends it
 * to the file and returns the same text for logcat. appContext is the only state these helpers
 * share.
 */
package com.telnevio.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context appContext;

    public CrashHandler(Context context) {
        // Keeps the application context rather than the given one, so the handler, which lives as
        // long as the process, does not hold an Activity.
        this.appContext = context.getApplicationContext();
        // Replaces the process-wide default handler; any earlier default is not kept and is not
        // called from uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();

        // The file is written before logcat; writeCrashLog returns null on failure, and
        // String.valueOf turns that into the text "null".
        String logInfo = writeCrashLog(thread, ex);
        Log.e("CrashHandler", String.valueOf(logInfo));

        try {
            // Pauses two seconds before the process ends; an interruption is only printed.
            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For a JSONException or an UnsatisfiedLinkError the method returns without killing the
        // process; every other throwable reaches killProcess.
        if (ex instanceof JSONException) {
            return;
        }
        if (ex instanceof UnsatisfiedLinkError) {
            return;
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private String writeCrashLog(Thread thread, Throwable ex) {
        if(ex == null){
            return null;
        }
        File crashDir = getCrashDir();
        File crashFile = new File(crashDir, "crashlog.txt");
        if (!crashFile.exists()) {
            try {
                crashFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            long len = crashFile.length();
            // A file above 2 MiB (2 * 1024 * 1024 = 2,097,152 bytes) is deleted before this crash
            // is appended, so the log restarts with only the new record.
            if (len > 2 * 1024 * 1024) {
                crashFile.delete();
            }
        }

        FileOutputStream fos = null;
        try {
            // Opens in append mode; the record is assembled in crashLog first, so the file gets it
            // in a single write.
            fos = new FileOutputStream(crashFile, true);
            ByteArrayOutputStream crashLog = new ByteArrayOutputStream();
            // Separates records with a blank line, except when the file is empty.
            if (crashFile.length() != 0) {
                crashLog.write("\r\n\r\n".getBytes("utf-8"));
            }
            String timeString = getTimeStamp();
            crashLog.write(timeString.getBytes("utf-8"));
            String deviceInfo = getDeviceInfo();
            crashLog.write(deviceInfo.getBytes("utf-8"));
            String appInfo = getAppInfo();
            crashLog.write(appInfo.getBytes("utf-8"));
            if (thread != null) {
                crashLog.write(thread.toString().getBytes("utf-8"));
            }
            crashLog.write("\r\n".getBytes("utf-8"));

            PrintStream fs = new PrintStream(crashLog);
            Throwable cause = ex;
            int times = 0;
            // Prints ex, then each cause reached through getCause, until getCause returns null.
            while (cause != null) {
                Log.e("CrashHandler", "times " + times);
                cause.printStackTrace(fs);
                cause = cause.getCause();
                times++;
            }
            crashLog.flush();
            byte[] logBytes = crashLog.toByteArray();
            fos.write(logBytes);
            fos.flush();
            fos.close();
            crashLog.close();
            fs.close();
            // Returns exactly the bytes appended to the file, decoded as UTF-8; IO errors are
            // printed and end in null.
            return new String(logBytes, "utf-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private String getTimeStamp() {
        String sDate;
        SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        sDate = s.format(new Date());
        // Local time on a 24-hour clock, followed by CRLF so the device line starts on its own
        // line.
        return sDate + "\r\n";
    }

    private String getAppInfo() {
        StringBuffer sb = new StringBuffer();
        PackageManager pm = appContext.getPackageManager();
        try {
            // When the lookup fails, the exception is printed and an empty string is returned,
            // leaving no app line in the record.
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
            String versionName = pi.versionName;
            int versionCode = pi.versionCode;
            sb.append("PackageName=").append(appContext.getPackageName())
                    .append("; VersionName=").append(versionName)
                    .append("; VersionCode=").append(versionCode)
                    .append("\r\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private String getDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        // Stays 1 when the package lookup fails.
        int versionCode = 1;
        try {
            versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        sb.setLength(0);
        // Builds Android_release-versionCode-sdk-height*width-model, with dashes inside release
        // and model turned into underscores so the dash still splits fields; e.g. release 13, code
        // 5, SDK 33, 2400 by 1080 and model ab-1 give Android_13-5-33-2400*1080-ab_1.
        sb.append("Android").append("_")
                .append(Build.VERSION.RELEASE.replace('-', '_')).append("-")
                .append(versionCode).append("-")
                .append(Build.VERSION.SDK_INT).append("-");
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        sb.append(outMetrics.heightPixels).append("*").append(outMetrics.widthPixels).append("-")
                .append(Build.MODEL.replace('-', '_')).append("\r\n");
        return sb.toString();
    }


    public File getCrashDir() {
        File dir = getStorageDir(appContext);
        // Resolves to crash/ below the storage directory and creates it, with its parents, if
        // missing.
        File crashDir = new File(dir, "/crash/");
        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }
        return crashDir;
    }

    public File getStorageDir(Context context) {
        File file;
        // Uses the app-specific external files directory when external storage is mounted,
        // otherwise the internal files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = context.getExternalFilesDir(null);
        } else {
            file = context.getFilesDir();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
