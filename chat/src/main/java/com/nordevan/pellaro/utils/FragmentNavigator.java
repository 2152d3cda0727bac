package com.nordevan.pellaro.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of fragments shown one at a time in a container of the activity (drill-down pages
 * such as department levels): adding shows the new one, going back shows the previous one.
 */
public class FragmentNavigator {

    /** Told when the shown index changed. */
    public interface FragmentSwitchCallback {
        void onIndexChanged(int index);
    }

    private final FragmentActivity activity;
    private final List<Fragment> stack = new ArrayList<>();
    private int containerId;
    private FragmentSwitchCallback callback;

    public FragmentNavigator(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setSwitchCallback(FragmentSwitchCallback callback) {
        this.callback = callback;
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    /**
     * Pushes and shows the fragment. The earlier ones stay hidden, one for each level that goBack and
     * backToIndex show again; cleanBefore is the callers' page-change animation, which is not shown.
     */
    public void addFragment(int containerId, Fragment fragment, boolean cleanBefore) {
        this.containerId = containerId;
        FragmentTransaction t = fm().beginTransaction();
        for (Fragment f : stack) {
            t.hide(f);
        }
        t.add(containerId, fragment);
        t.commitAllowingStateLoss();
        stack.add(fragment);
        changed();
    }

    public void showFragment(int containerId, Fragment fragment, boolean cleanBefore) {
        addFragment(containerId, fragment, cleanBefore);
    }

    /** Replaces the whole stack with the fragment. */
    public void replaceFragment(int containerId, Fragment fragment, boolean addToStack) {
        this.containerId = containerId;
        FragmentTransaction t = fm().beginTransaction();
        if (!addToStack) {
            for (Fragment f : stack) {
                t.remove(f);
            }
            stack.clear();
        }
        for (Fragment f : stack) {
            t.hide(f);
        }
        t.add(containerId, fragment);
        t.commitAllowingStateLoss();
        stack.add(fragment);
        changed();
    }

    /** Shows the previous fragment; false when there is none (the caller closes the page). */
    public boolean goBack() {
        if (stack.size() <= 1) {
            return false;
        }
        Fragment top = stack.remove(stack.size() - 1);
        FragmentTransaction t = fm().beginTransaction();
        t.remove(top);
        t.show(stack.get(stack.size() - 1));
        t.commitAllowingStateLoss();
        changed();
        return true;
    }

    public boolean handleBack() {
        return goBack();
    }

    /** Pops back until the fragment at index is on top. */
    public void backToIndex(int index) {
        while (stack.size() - 1 > index && goBack()) {
            // keep popping
        }
    }

    public Fragment getLastFragment() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public Fragment getFragment(int index) {
        return index >= 0 && index < stack.size() ? stack.get(index) : null;
    }

    public Fragment getFragmentByIndex(int index) {
        return getFragment(index);
    }

    public int getCount() {
        return stack.size();
    }

    public int getFragmentCount() {
        return stack.size();
    }

    /** Forgets the stack without touching the fragments. */
    public void clear() {
        stack.clear();
    }

    /** Removes all fragments of the stack. */
    public void clearAll() {
        if (!stack.isEmpty()) {
            FragmentTransaction t = fm().beginTransaction();
            for (Fragment f : stack) {
                t.remove(f);
            }
            t.commitAllowingStateLoss();
        }
        stack.clear();
        changed();
    }

    public void release() {
        stack.clear();
        callback = null;
    }

    private void changed() {
        if (callback != null) {
            callback.onIndexChanged(stack.size() - 1);
        }
    }
}
