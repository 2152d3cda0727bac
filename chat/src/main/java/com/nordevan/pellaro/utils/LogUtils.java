/*
 * Sends every log line to logcat and, while DebugConfig reports the log switch on, also appends it
 * under a lock to app.log in the logs folder, rotating the file near 4 MB. File logging needs init
 * first: until then context is null and writeLine returns early, and getLogDir points at a
 * temporary folder. init also installs a default uncaught-exception handler that appends stack
 * traces to crash.log and then passes the crash on. zipLogs, zipCrashFile and zipFile pack these
 * files into archives.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;
import android.util.Log;

import com.nordevan.pellaro.config.DebugConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * App log: every line goes to logcat; with the debug page's log switch on it is also appended
 * to a log file under the app's files ("logs/"), which the debug page can zip and upload. An
 * uncaught crash is written to "logs/crash.log".
 */
public class LogUtils {

    private static final String LOG_FILE = "app.log";
    private static final String CRASH_FILE = "crash.log";
    /**
     * 4 × 1024 × 1024 = 4194304 bytes, written as a long literal.
     */
    private static final long MAX_LOG_SIZE = 4L * 1024 * 1024;

    private static final LogUtils INSTANCE = new LogUtils();

    private Context context;
    private File logDir;
    /**
     * One lock serialises log lines, crash writes and rotation across threads, so entries never
     * interleave inside the file.
     */
    private final Object fileLock = new Object();

    public static LogUtils getInstance() {
        return INSTANCE;
    }

    /** Sets the log folder and the crash handler; called once by the Application. */
    public void init(Context context) {
        // Keeping the application context means the singleton holds no Activity.
        this.context = context.getApplicationContext();
        logDir = new File(this.context.getFilesDir(), "logs");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        // The previous handler is captured before it is replaced, so whatever handler was
        // installed earlier still receives the crash after the file write.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                writeCrash(t, e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public File getLogDir() {
        if (logDir == null) {
            // Before init, a logs path under the JVM temp folder is returned; it is not created
            // here.
            return new File(System.getProperty("java.io.tmpdir"), "logs");
        }
        return logDir;
    }

    public String getDirPath() {
        return getLogDir().getAbsolutePath();
    }

    public File getFile(String name) {
        return new File(getLogDir(), name);
    }

    public File getCrashFile() {
        return new File(getLogDir(), CRASH_FILE);
    }

    public File getCrashZipFile() {
        return new File(getLogDir(), "crash.zip");
    }

    /** Zips the log files (not earlier zips) into the given file. */
    public boolean zipLogs(String zipFilePath) {
        // The file list is taken before the archive is opened. In addition, names ending in ".zip"
        // are skipped, so earlier archives are never packed into a new one.
        File[] files = getLogDir().listFiles();
        if (files == null) {
            return false;
        }
        // try-with-resources closes the stream, which finishes the archive even when an entry
        // fails.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            for (File f : files) {
                if (f.isFile() && !f.getName().endsWith(".zip")) {
                    // Entries get bare file names, so the archive is flat.
                    addEntry(out, f, f.getName());
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("LogUtils", "zipLogs", e);
            return false;
        }
    }

    public boolean zipCrashFile(String zipFilePath) {
        File crash = getCrashFile();
        // Returns false when no crash has been recorded.
        return crash.exists() && zipFile(crash.getAbsolutePath(), zipFilePath);
    }

    /** Zips a file or a folder (recursively) into the given zip file. */
    public boolean zipFile(String srcPath, String zipFilePath) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            // Entry names start from the source's own name, so zipping the logs folder gives
            // entries such as "logs/app.log".
            addTree(out, src, src.getName());
            return true;
        } catch (IOException e) {
            Log.e("LogUtils", "zipFile", e);
            return false;
        }
    }

    private void addTree(ZipOutputStream out, File f, String name) throws IOException {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    // A folder contributes only the files beneath it; empty folders leave no
                    // entry.
                    addTree(out, c, name + "/" + c.getName());
                }
            }
        } else {
            addEntry(out, f, name);
        }
    }

    private void addEntry(ZipOutputStream out, File f, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream. The file is copied in 8 KB chunks.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        out.closeEntry();
    }

    private void writeCrash(Thread t, Throwable e) {
        StringWriter sw = new StringWriter();
        // The stack trace is rendered before the lock is taken. The file is opened in append mode,
        // so earlier crashes are kept, each stamped with the time and the thread name.
        e.printStackTrace(new PrintWriter(sw));
        synchronized (fileLock) {
            try (FileWriter w = new FileWriter(getCrashFile(), true)) {
                w.write(now() + " thread=" + t.getName() + "\n" + sw + "\n");
            } catch (IOException ignored) {
                // nothing more to do while crashing
            }
        }
    }

    private void writeLine(String level, String tag, String msg) {
        // Logcat has already received the line; only the file copy is skipped while init has not
        // run or the switch is off.
        if (context == null || !DebugConfig.isLogOpen(context)) {
            return;
        }
        synchronized (fileLock) {
            File file = new File(getLogDir(), LOG_FILE);
            // Once app.log passes 4194304 bytes, it is renamed to app.log.1, replacing the older
            // copy, so at most two files are kept. The check comes before the write, so a file can
            // grow one line past the limit.
            if (file.length() > MAX_LOG_SIZE) {
                File old = new File(getLogDir(), LOG_FILE + ".1");
                old.delete();
                file.renameTo(old);
            }
            try (FileWriter w = new FileWriter(file, true)) {
                w.write(now() + " " + level + "/" + tag + ": " + msg + "\n");
            } catch (IOException ignored) {
                // logging must never break the caller
            }
        }
    }

    private static String now() {
        // A new formatter is made on every call because SimpleDateFormat cannot be shared between
        // threads. Timestamps carry milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    private static String textOf(Object msg) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        return String.valueOf(msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, textOf(msg));
        INSTANCE.writeLine("I", tag, textOf(msg));
    }

    public static void log(String msg) {
        log("Vanish", msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, textOf(msg));
        INSTANCE.writeLine("D", tag, textOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        // i and info go through log, so their lines are marked "I" in the file.
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, textOf(msg));
        INSTANCE.writeLine("W", tag, textOf(msg));
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, textOf(msg));
        INSTANCE.writeLine("E", tag, textOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        // The stack trace is appended to the message, so both logcat and the file receive it at
        // error level.
        e(tag, msg + "\n" + Log.getStackTraceString(t));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void v(String tag, String msg) {
        // Verbose lines go to logcat only and never reach the log file.
        Log.v(tag, textOf(msg));
    }
}
