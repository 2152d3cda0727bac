/*
 * Adds a fragment to a container view through a FragmentManager transaction, optionally setting
 * its arguments first; addFragment delegates to addFragmentWithArgs with no bundle.
 */
package com.telnevio.core.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Fragment工具类
 *
 */
public class FragmentUtils {

    /**
     * 给Activity添加fragment
     *
     * @param fragment fragment
     * @param frameId  frame view id
     */
    public static void addFragment(androidx.fragment.app.FragmentManager fragManager, Fragment fragment,
        int frameId) {
        addFragmentWithArgs(fragManager, fragment, frameId, null);
    }

    /**
     * 给Activity添加fragment（带参数）
     *
     * @param fragment fragment
     * @param frameId  frame view id
     */
    public static void addFragmentWithArgs(androidx.fragment.app.FragmentManager fragManager,
        Fragment fragment, int frameId, Bundle bundle) {
        // A null fragment is only logged, and no transaction is started.
        if (fragment == null) {
            Logger.log("ActivityUtils", "addFragmentToActivityWithBundle fragment is null>error!");
            return;
        }
        // Arguments are set before the fragment is added; a null bundle leaves any existing
        // arguments in place.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        androidx.fragment.app.FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit schedules the transaction, so the fragment is attached on a later main-thread
        // pass, not when this method returns.
        transaction.commit();
    }
}
