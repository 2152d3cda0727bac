package com.nordevan.pellaro.listener;

import com.nordevan.pellaro.fragment.BaseFragment;

/**
 * Implemented by the activities that host BaseFragments: the fragment on top registers itself so
 * that back presses go to it first.
 */
public interface BackHandledInterface {
    void setSelectedFragment(BaseFragment selectedFragment);
}
