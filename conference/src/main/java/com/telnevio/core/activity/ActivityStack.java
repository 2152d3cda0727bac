/*
 * Keeps open activities in push order in one lazily created shared Stack, so other code can find
 * the foreground activity or finish every activity but one class. Entries leave the stack only
 * through popActivity; finishOthers finishes activities but leaves them in place.
 */
package com.telnevio.core.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * <pre>
 *     desc   : ActivityStack dispose activity stack
 * </pre>
 */
public class ActivityStack {

    private static ActivityStack instance;

    private Stack<Activity> activityStack;

    private ActivityStack() {
        activityStack = new Stack<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            return;
        }
        // A second push of the same instance is ignored, so each activity appears once and the
        // single remove in popActivity clears it.
        if (activityStack.contains(activity)) {
            return;
        }
        activityStack.push(activity);
    }

    public void finishOthers(Class<?> c) {
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            Activity activity = activityStack.get(i);
            // This is an exact class match, so a subclass of c is finished too.
            if (activity.getClass() != c) {
                activity.finish();
            }
        }
    }

    public Activity currentActivity() {
        // The top entry may already be finishing; getTopUnfinished skips those.
        return activityStack != null && activityStack.size() > 0 ? activityStack.peek() : null;
    }

    public void popActivity(Activity activity) {
        if (activityStack != null) {
            if (activityStack.contains(activity)) {
                activityStack.remove(activity);
            }
        }
    }

    public Activity getTopUnfinished() {
        if (activityStack == null || activityStack.size() <= 0) {
            return null;
        }
        // Scans from the top down and returns the newest activity that is not finishing, or null
        // when all of them are.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }
}
