/*
 * Keeps the app's live activities in a list, oldest first, so callers can find the top screen,
 * test whether a class is open, or finish groups of screens. The list is guarded by this object's
 * monitor, and the finishing loops walk a snapshot copy, so removeActivity calls made meanwhile
 * cannot disturb the iteration and the lock is not held across finish(). It also remembers the
 * open chat and group ids, which finishChat checks before closing chat screens.
 */
package com.nordevan.pellaro.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's open screens in start order (BaseActivity adds itself in onCreate and removes itself
 * in onDestroy), plus the chat that is open right now.
 */
public class ActivityStack {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final ActivityStack INSTANCE = new ActivityStack();

    /**
     * Index 0 is the oldest screen and the last index the newest; other code reads it only under
     * the lock or through snapshot.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Set apart from currentGroupId; finishChat acts when a chat id matches either one of the two.
     */
    private String currentChat;
    private String currentGroupId;

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // Null and already-listed activities are ignored, so one activity appears at most once.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Walks from the newest entry down and returns the first one not finishing; if all are
     * finishing it falls back to the newest, and it returns null only when the list is empty.
     * Example: [A, B(finishing)] gives A.
     */
    public synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (!a.isFinishing()) {
                return a;
            }
        }
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized boolean isTopActivity(Class<?> cls) {
        Activity top = getTopActivity();
        // Exact class match, so a subclass of cls does not count.
        return top != null && top.getClass() == cls;
    }

    public synchronized boolean hasActivity(Class<?> cls) {
        for (Activity a : activities) {
            if (a.getClass() == cls && !a.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * contains, containsActivity, isActivityExist and isActive all just call hasActivity.
     */
    public boolean contains(Class<?> cls) {
        return hasActivity(cls);
    }

    public boolean containsActivity(Class<?> cls) {
        return hasActivity(cls);
    }

    public boolean isActivityExist(Class<?> cls) {
        return hasActivity(cls);
    }

    public boolean isActive(Class<?> cls) {
        return hasActivity(cls);
    }

    public synchronized int getActivityCount() {
        return activities.size();
    }

    public int getStackSize() {
        return getActivityCount();
    }

    /** Finishes every open screen of the given class. */
    public void finishActivity(Class<?> cls) {
        for (Activity a : snapshot()) {
            if (a.getClass() == cls && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * On an empty stack getTopActivity gives null, which finishActivity ignores.
     */
    public void finishCurrent() {
        finishActivity(getTopActivity());
    }

    public void finishAllExcept(Class<?> cls) {
        for (Activity a : snapshot()) {
            if (a.getClass() != cls && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity a : snapshot()) {
            if (!a.isFinishing()) {
                a.finish();
            }
        }
    }

    public static void finishAllActivities() {
        INSTANCE.finishAllActivity();
    }

    /** Finishes the screens above the newest screen of the given class. */
    public void popTo(Class<?> cls) {
        // Works on a copy; the search also matches screens that are already finishing. Example:
        // [A, B, C, D] with popTo(B) finishes D, then C. If no screen has class cls, nothing is
        // finished.
        List<Activity> list = snapshot();
        int index = -1;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getClass() == cls) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        for (int i = list.size() - 1; i > index; i--) {
            list.get(i).finish();
        }
    }

    /** Closes the chat screens of the given chat (group dissolved / left). */
    public synchronized void finishChat(String chatId) {
        // A null id or one matching neither field leaves both screens and fields untouched.
        if (chatId != null && (chatId.equals(currentChat) || chatId.equals(currentGroupId))) {
            for (Activity a : snapshot()) {
                // Matches classes whose full name contains ".chat." and whose simple name ends in
                // "ChatActivity".
                if (a.getClass().getName().contains(".chat.") && a.getClass().getSimpleName().endsWith("ChatActivity")) {
                    a.finish();
                }
            }
            currentChat = null;
            currentGroupId = null;
        }
    }

    public synchronized void setCurrentChat(String chatId) {
        currentChat = chatId;
    }

    public synchronized void setCurrentGroupId(String groupId) {
        currentGroupId = groupId;
    }

    /** Forgets the open chat (set to the given value, usually null). */
    public synchronized void reset(String chatId) {
        // Both ids get the same value, unlike the separate setters.
        currentChat = chatId;
        currentGroupId = chatId;
    }

    /**
     * The copy is made under the lock, so callers can iterate it without holding it.
     */
    private synchronized List<Activity> snapshot() {
        return new ArrayList<>(activities);
    }

}
