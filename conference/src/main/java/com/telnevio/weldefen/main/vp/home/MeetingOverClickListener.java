/*
 * Click listener holding the home activity, and its onClick takes no action.
 */
package com.telnevio.weldefen.main.vp.home;

import android.view.View;

class MeetingOverClickListener implements View.OnClickListener {
    final HomeActivity activity;

    MeetingOverClickListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onClick(View view) {
    }
}
