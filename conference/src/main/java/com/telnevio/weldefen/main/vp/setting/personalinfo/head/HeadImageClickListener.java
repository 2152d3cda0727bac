/*
 * Forwards each click on the view it is attached to to the held ShowHeadImageActivity's
 * closeViewer.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo.head;

import android.view.View;

class HeadImageClickListener implements View.OnClickListener {

    final ShowHeadImageActivity activity;

    HeadImageClickListener(ShowHeadImageActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeViewer();
    }
}
