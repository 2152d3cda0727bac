package com.tordenor.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Watches the document screens that are open and tells a listener when the last one is gone. */
public class ActivityStackWatcher {

    public interface ActivityStackListener {
        void onStackEmpty();
    }

    private static final ActivityStackWatcher INSTANCE = new ActivityStackWatcher();
    private final List<Activity> activities = new ArrayList<>();
    private ActivityStackListener listener;

    public static ActivityStackWatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(ActivityStackListener listener) {
        this.listener = listener;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        ActivityStackListener l;
        synchronized (this) {
            if (!activities.remove(activity) || !activities.isEmpty()) {
                return;
            }
            l = listener;
        }
        if (l != null) {
            l.onStackEmpty();
        }
    }
}
