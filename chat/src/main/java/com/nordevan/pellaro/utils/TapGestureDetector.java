/*
 * A process-wide singleton counts presses reported through onTap. After 500 ms with no further
 * press, it reports the count once to the current listener on the main looper. Each press cancels
 * the pending report and schedules a new one, so presses less than the window apart merge into one
 * gesture. register routes the media button to MediaBtReceiver through the application context.
 * unregister undoes that and clears the listener and the count. taps and listener are plain fields
 * with no locking.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Counts taps of a headset / media button (single, double, triple within a short time) during a
 * call and tells the listener of the call screen.
 */
public class TapGestureDetector {

    /**
     * For example, presses at 0, 300 and 700 ms give a single report at 1200 ms with count 3.
     * Presses at 0 and 600 ms give two separate single taps.
     */
    private static final long TAP_WINDOW = 500L;
    private static final TapGestureDetector INSTANCE = new TapGestureDetector();

    /** Told about the tap count; the two name sets are the same gestures. */
    public interface TapListener {
        /**
         * By default each Click method calls its Tap counterpart, so a listener may override
         * either set. Overriding a Click method skips its Tap method.
         */
        default void onSingleClick() {
            onSingleTap();
        }

        default void onDoubleClick() {
            onDoubleTap();
        }

        default void onTripleClick() {
            onTripleTap();
        }

        default void onSingleTap() {
        }

        default void onDoubleTap() {
        }

        default void onTripleTap() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TapListener listener;
    private int taps;
    private Context context;

    private final Runnable fire = new Runnable() {
        @Override
        public void run() {
            // The count is read and reset before the listener check, so with no listener the
            // presses are dropped instead of carried into the next gesture.
            int n = taps;
            taps = 0;
            TapListener l = listener;
            if (l == null) {
                return;
            }
            if (n == 1) {
                l.onSingleClick();
            } else if (n == 2) {
                l.onDoubleClick();
            } else if (n >= 3) {
                l.onTripleClick();
            }
        }
    };

    public static TapGestureDetector getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context, so no activity is held by the singleton.
        this.context = context.getApplicationContext();
    }

    public void setListener(TapListener listener) {
        this.listener = listener;
    }

    public void setTapListener(TapListener listener) {
        this.listener = listener;
    }

    public TapListener getListener() {
        return listener;
    }

    /** One press of the button. */
    public void onTap() {
        taps++;
        // Restarts the window from this press.
        handler.removeCallbacks(fire);
        handler.postDelayed(fire, TAP_WINDOW);
    }

    /** Routes the media button to the app while a call runs. */
    @SuppressWarnings("deprecation")
    public void register(Context context) {
        init(context);
        // Uses the context field that init has just set.
        AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.registerMediaButtonEventReceiver(new android.content.ComponentName(this.context,
                    com.nordevan.pellaro.receiver.MediaBtReceiver.class));
        }
    }

    @SuppressWarnings("deprecation")
    public void unregister(Context context) {
        Context c = context.getApplicationContext();
        AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.unregisterMediaButtonEventReceiver(new android.content.ComponentName(c,
                    com.nordevan.pellaro.receiver.MediaBtReceiver.class));
        }
        // A report that is already pending still runs, but it finds no listener and a zero count.
        listener = null;
        taps = 0;
    }
}
