/*
 * Reads a whole text file on a new background thread and hands the text to a callback on the main
 * thread. readAsync spawns the thread, readSync does the blocking read, and readText is readAsync
 * with UTF-8. Any failure, a missing path or a directory yields an empty string instead of an
 * error.
 */
package com.nordevan.pellaro.file;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 在后台线程读取文本文件，读完在主线程回调（读取失败时回调空串）.
 */
public class TextFileReader {

    private static final String TAG = "TextFileReader";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Protected, so only subclasses can create an instance; all working methods are static.
     */
    protected TextFileReader() {
    }

    /**
     * onRead forwards to onTextRead by default, so implementers may override either one.
     * Overriding onRead alone means onTextRead is never called.
     */
    public interface ReadCallback {
        default void onRead(String content) {
            onTextRead(content);
        }

        default void onTextRead(String content) {
        }
    }

    /**
     * 按指定编码读取.
     */
    public static void readAsync(final String path, final String charset, final ReadCallback callback) {
        // Each call starts its own unpooled thread, so many parallel reads mean many threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = readSync(path, charset);
                // The text is posted to the main looper, so the callback may touch views. A null
                // callback still costs the full read.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRead(text);
                        }
                    }
                });
            }
        }, "TextFileReader").start();
    }

    /**
     * 按UTF-8读取.
     */
    public static void readText(String path, ReadCallback callback) {
        readAsync(path, "UTF-8", callback);
    }

    static String readSync(String path, String charset) {
        // An empty path, a missing file or a directory returns "" at once without opening
        // anything.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // An empty charset falls back to UTF-8. An unknown charset name throws, and the catch
            // below turns that into "".
            return out.toString(TextUtils.isEmpty(charset) ? "UTF-8" : charset);
        } catch (Exception e) {
            // The caller gets "" on failure, the same value as for an empty file, so the two
            // cannot be told apart.
            LogUtils.error(TAG, "read " + path + " failed:" + e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
