package com.weldefen.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts a page's fragment into its container.
 */
public class FragmentHelper {

    private FragmentHelper() {
    }

    /** Adds the fragment with the given arguments (kept when args is null). */
    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId, Bundle args) {
        if (manager == null || fragment == null) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerId, fragment);
        transaction.commitAllowingStateLoss();
    }

    /** Replaces whatever the container shows with the fragment. */
    public static void replaceFragment(FragmentManager manager, Fragment fragment, int containerId, Bundle args) {
        if (manager == null || fragment == null) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.commitAllowingStateLoss();
    }
}
