/*
 * Maps a fragment type, as produced by resolveFragmentType, to the activity's logged-in fragment
 * (1) or visitor fragment (2). It then asks the activity to add or show that fragment with the
 * activity's intent extras.
 */
package com.telnevio.weldefen.main.vp.home;

import com.telnevio.core.utils.Logger;

class FragmentAddCallback implements HomeActivity.FragmentSelectListener {
     final HomeActivity activity;

    FragmentAddCallback(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onFragmentSelected(int fragmentType) {
        BaseHomeFragment baseHomeFragment = null;
        if (fragmentType == 1) {
            baseHomeFragment = activity.getLoggedFragment();
        } else if (fragmentType == 2) {
            baseHomeFragment = activity.getVisitorFragment();
        }

        if (baseHomeFragment != null) {
            activity.addOrShowFragment(baseHomeFragment, activity.intentExtras);
        } else {
            Logger.error(activity.TAG, "addFragment() baseHomeFragment is null>error!");
        }
    }
}
