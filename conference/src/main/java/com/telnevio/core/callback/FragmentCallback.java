/*
 * Callback pair for reporting a selected Fragment and a tab reset.
 */
package com.telnevio.core.callback;

import androidx.fragment.app.Fragment;

/**
 * 描    述：fragment 回调
 */
public interface FragmentCallback {

    void onFragmentSelected(Fragment fragment);

    void onTabReset();
}
