/*
 * Every level method goes through print, which writes to logcat. When file logging is enabled and
 * init has set the log folder, the line is also queued as a LogWriteTask on a single-thread
 * executor, so file writes run off the caller's thread in call order. The Logger instance owns the
 * folder, the append stream and the byte count, and its synchronized methods open, reset and close
 * that stream. FileManager switches file logging with a flag checked on every call, and zips the
 * folder under the same instance lock. Until init sets logDir, file lines are dropped and zipFile
 * returns false.
 */
package com.telnevio.core.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * App logger: every line goes to logcat; while file logging is on, lines are also appended (on one
 * background thread) to logs/log.txt under the app's files directory, capped at 10 MB by LogWriteTask.
 */
public class Logger {

    private static final String LOG_FILE_NAME = "log.txt";
    private static final Logger instance = new Logger();
    /**
     * This is static, so the enabled flag exists before init runs. It starts false, and
     * setEnabled(true) before init opens nothing because logDir is still null.
     */
    private static final FileManager fileManager = new FileManager();

    /**
     * A single thread runs the queued writes one at a time, in the order they were logged.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Locale.US fixes the digits and separators of the timestamp whatever the device locale is.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private File logDir;
    private OutputStream outputStream;
    /** Bytes written to the current file; LogWriteTask resets the file at 10 MB. */
    long writtenSize;

    public static Logger getInstance() {
        return instance;
    }

    public static FileManager getFileManager() {
        return fileManager;
    }

    /**
     * @param enabled whether lines are written to the log file too
     * @param append  false starts the log file anew
     */
    public synchronized void init(Context context, boolean enabled, boolean append) {
        // The logs folder sits in internal app storage, and getFile and zipFile resolve names
        // against it.
        logDir = new File(context.getApplicationContext().getFilesDir(), "logs");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        // Resetting before opening makes a non-append start delete the old file and begin the byte
        // count at 0.
        if (!append) {
            resetLogFile();
        }
        fileManager.enabled = enabled;
        // With enabled false the folder is still set, so a later setEnabled(true) can open the
        // file.
        if (enabled) {
            openLogFile();
        }
    }

    synchronized OutputStream getOutputStream() {
        return outputStream;
    }

    String formatLog(String tag, String message) {
        return dateFormat.format(new Date()) + " " + tag + ": " + message;
    }

    synchronized boolean openLogFile() {
        if (logDir == null) {
            return false;
        }
        // A second call leaves the open stream in place, so init and setEnabled(true) can both
        // call this without opening another stream.
        if (outputStream != null) {
            return true;
        }
        try {
            File file = new File(logDir, LOG_FILE_NAME);
            // Appending continues the existing file, so the count starts at its current length.
            // For example, a 3 MB file leaves 7 MB before the 10 MB reset.
            writtenSize = file.exists() ? file.length() : 0L;
            outputStream = new FileOutputStream(file, true);
            return true;
        } catch (Exception e) {
            Log.e("Logger", "openLogFile " + e);
            outputStream = null;
            return false;
        }
    }

    synchronized void resetLogFile() {
        closeLogFile();
        if (logDir != null) {
            // The file is deleted only after its stream is closed, and the count is zeroed even
            // when logDir is unset.
            new File(logDir, LOG_FILE_NAME).delete();
        }
        writtenSize = 0L;
    }

    synchronized void closeLogFile() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ignored) {
            }
            outputStream = null;
        }
    }

    void writeLog(String tag, String message, int mode) {
        // Both checks run on the caller's thread, so a dropped line never reaches the executor.
        if (!fileManager.enabled || logDir == null) {
            return;
        }
        writer.execute(new LogWriteTask(this, tag, message, mode));
    }

    private static void print(int priority, String tag, String message) {
        if (message == null) {
            message = "null";
        }
        // The "Logger" fallback applies to logcat only; writeLog receives the original tag, which
        // may be null.
        Log.println(priority, tag == null ? "Logger" : tag, message);
        // The priority is passed on as the mode, so the file output gets the same level as logcat.
        instance.writeLog(tag, message, priority);
    }

    public static void d(String tag, String message) { print(Log.DEBUG, tag, message); }

    public static void debug(String tag, String message) { print(Log.DEBUG, tag, message); }

    public static void log(String tag, String message) { print(Log.DEBUG, tag, message); }

    public static void info(String tag, String message) { print(Log.INFO, tag, message); }

    public static void logInfo(String tag, String message) { print(Log.INFO, tag, message); }

    public static void w(String tag, String message) { print(Log.WARN, tag, message); }

    public static void warn(String tag, String message) { print(Log.WARN, tag, message); }

    public static void e(String tag, String message) { print(Log.ERROR, tag, message); }

    public static void error(String tag, String message) { print(Log.ERROR, tag, message); }

    public static void logError(String tag, String message) { print(Log.ERROR, tag, message); }

    /** The log folder: switches file logging and packs the log files into one zip. */
    public static class FileManager {
        volatile boolean enabled;

        /**
         * Disabling closes the stream but keeps the file. Enabling reopens it in append mode and
         * reloads the byte count from the file's length.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (enabled) {
                instance.openLogFile();
            } else {
                instance.closeLogFile();
            }
        }

        public File getFile(String name) {
            return new File(instance.logDir, name);
        }

        /** Zips every log file (not zips) of the log folder into zipPath; false on failure. */
        public boolean zipFile(String zipPath) {
            File dir = instance.logDir;
            if (dir == null || !dir.isDirectory()) {
                return false;
            }
            // Holding the Logger lock stops the open, close and reset methods from changing the
            // stream during the zip. The flush first sends written output to log.txt.
            synchronized (instance) {
                try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
                    if (instance.outputStream != null) {
                        instance.outputStream.flush();
                    }
                    File[] files = dir.listFiles();
                    byte[] buffer = new byte[8192];
                    if (files != null) {
                        for (File file : files) {
                            // Skipping .zip names keeps an archive in this folder from being
                            // packed again; folders are skipped too.
                            if (!file.isFile() || file.getName().endsWith(".zip")) {
                                continue;
                            }
                            zip.putNextEntry(new ZipEntry(file.getName()));
                            try (FileInputStream in = new FileInputStream(file)) {
                                int n;
                                while ((n = in.read(buffer)) > 0) {
                                    zip.write(buffer, 0, n);
                                }
                            }
                            zip.closeEntry();
                        }
                    }
                    // A folder with no log files still produces an empty zip and returns true.
                    return true;
                } catch (Exception e) {
                    Log.e("Logger", "zipFile " + e);
                    return false;
                }
            }
        }
    }
}
