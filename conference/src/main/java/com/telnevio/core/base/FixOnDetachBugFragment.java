/*
 * Fragment whose onDetach, after the base call, sets the static reflective Field on this instance
 * to null whenever that Field is non-null, printing any exception.
 */
package com.telnevio.core.base;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

public class FixOnDetachBugFragment extends Fragment {
    private static final Field childFragmentManagerField = null;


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
