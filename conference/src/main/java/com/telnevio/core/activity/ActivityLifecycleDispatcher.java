/*
 * Fans out activity create and destroy events through one lazily created shared instance. Callers
 * register an ActivityListener, and whoever sees the activity lifecycle calls dispatchCreated or
 * dispatchDestroyed, which call each listener in the order it was added.
 */
package com.telnevio.core.activity;

import android.app.Activity;

import com.telnevio.core.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 生命周期监听器
 * </pre>
 */
public class ActivityLifecycleDispatcher {

    public static ActivityLifecycleDispatcher instance;

    /**
     * Duplicates are kept, so a listener added twice is called twice per event. Listeners must not
     * add or remove listeners from inside a callback, because iterating the ArrayList would then
     * throw ConcurrentModificationException.
     */
    private List<ActivityListener> listeners = new ArrayList<>();

    public static ActivityLifecycleDispatcher getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleDispatcher.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleDispatcher();
                }
            }
        }
        return instance;
    }

    public void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    public void dispatchCreated(Activity activity) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ActivityListener listener : listeners) {
                listener.onCreated(activity);
            }
        }
    }

    public void dispatchDestroyed(Activity activity) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ActivityListener listener : listeners) {
                listener.onDestroyed(activity);
            }
        }
    }

    public void removeListener(ActivityListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public interface ActivityListener {
        void onCreated(Activity activity);

        void onDestroyed(Activity activity);
    }
}
