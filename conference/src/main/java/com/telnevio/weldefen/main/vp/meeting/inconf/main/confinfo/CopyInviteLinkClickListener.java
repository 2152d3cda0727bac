/*
 * Copies the conference invite link when its button is tapped and ignores taps that
 * ClickUtils.isFastClick reports. It goes through the fragment's shared presenter and passes the
 * host activity as the Context.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.confinfo;

import android.view.View;

import com.telnevio.core.utils.ClickUtils;

class CopyInviteLinkClickListener implements View.OnClickListener {

    final ConfInfoBottomDialogFragment fragment;

    CopyInviteLinkClickListener(ConfInfoBottomDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        fragment.getPresenter().copyInviteLink(fragment.getActivity());
    }

}
