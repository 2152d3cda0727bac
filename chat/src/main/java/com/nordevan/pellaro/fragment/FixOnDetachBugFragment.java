/*
 * Looks up the support Fragment's private mChildFragmentManager field once through reflection, and
 * each time the fragment detaches, sets that field to null on this instance after the normal
 * detach. If the lookup fails, onDetach only runs the superclass logic.
 */
package com.nordevan.pellaro.fragment;

import android.support.v4.app.Fragment;

import java.lang.reflect.Field;

public class FixOnDetachBugFragment extends Fragment {
    private static final Field childFragmentManagerField;

    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        childFragmentManagerField = f;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (childFragmentManagerField != null) {
            try {
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
