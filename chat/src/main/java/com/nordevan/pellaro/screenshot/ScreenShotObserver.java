/*
 * Watches the media store's internal and external image tables and reports newly added screenshots
 * to a callback. start registers one MediaObserver per table, and each change notice arrives on
 * the main looper's Handler. The observer then queries the newest row by DATE_ADDED and passes its
 * path on only when that row was added within ten seconds, differs from the last reported path and
 * contains one of the keywords. stop unregisters both observers. release also drops the callback
 * and the context, so a later start does nothing.
 */
package com.nordevan.pellaro.screenshot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nordevan.pellaro.utils.LogUtils;

/**
 * 截屏监听：监视媒体库中新增的图片，路径或名称含"screenshot"且是刚生成的即视为截屏.
 */
public class ScreenShotObserver {

    private static final String TAG = "ScreenShotObserver";
    /**
     * Matched as plain substrings of the lower-cased path, so "Screenshot_01.png" matches
     * "screenshot".
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screencap", "截屏", "截图"};
    /**
     * Only images added within this many seconds count.
     */
    private static final long MAX_AGE_SECONDS = 10L;

    private Context context;
    private ScreenShotCallback callback;
    /**
     * Change notices are posted to the main thread, so the media query and the callback both run
     * there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ContentObserver internalObserver;
    private ContentObserver externalObserver;
    /**
     * Guards against registering twice; it is set only after both registrations succeed.
     */
    private boolean started = false;
    /**
     * One screenshot can trigger several change notices; comparing against this path keeps the
     * same file from being reported twice in a row.
     */
    private String lastPath;

    public ScreenShotObserver(Context context, ScreenShotCallback callback) {
        // Only the application context is kept, so a passed Activity is not held; a null context
        // makes start and stop no-ops.
        this.context = context == null ? null : context.getApplicationContext();
        this.callback = callback;
    }

    public void start() {
        if (started || context == null) {
            return;
        }
        internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ContentResolver resolver = context.getContentResolver();
        try {
            resolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
            started = true;
        } catch (Exception e) {
            LogUtils.error(TAG, "start failed:" + e);
        }
    }

    public void stop() {
        if (!started || context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        if (internalObserver != null) {
            resolver.unregisterContentObserver(internalObserver);
        }
        if (externalObserver != null) {
            resolver.unregisterContentObserver(externalObserver);
        }
        internalObserver = null;
        externalObserver = null;
        started = false;
    }

    public void release() {
        stop();
        callback = null;
        context = null;
    }

    private void onMediaChanged(Uri contentUri) {
        if (context == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri,
                    new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED},
                    null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            // An empty table or a failed query ends the check without a callback.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long dateAdded = cursor.getLong(1);
            // DATE_ADDED is in seconds, so the clock is converted to seconds too. Math.abs also
            // rejects rows dated ahead of the clock. Example: with now = 1000, a row added at 995
            // passes, and a row added at 985 is 15 seconds old and is ignored.
            long now = System.currentTimeMillis() / 1000;
            if (TextUtils.isEmpty(path) || Math.abs(now - dateAdded) > MAX_AGE_SECONDS || path.equals(lastPath)) {
                return;
            }
            if (isScreenShotPath(path)) {
                // lastPath is updated only for matching paths, and before the callback runs.
                lastPath = path;
                if (callback != null) {
                    callback.onScreenShot(path);
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "onMediaChanged:" + e);
        } finally {
            // Closed in finally, so the cursor is released on every path, including the early
            // returns.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static boolean isScreenShotPath(String path) {
        String lower = path.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaObserver extends ContentObserver {
        private final Uri contentUri;

        MediaObserver(Uri contentUri) {
            super(handler);
            this.contentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onMediaChanged(contentUri);
        }
    }
}
