/*
 * Handles taps on the avatar image: with no stored avatar it opens the presenter's photo source
 * sheet, otherwise it starts ShowHeadImageActivity with the stored avatar and the tapped image
 * view.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import android.text.TextUtils;
import android.view.View;

import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.vp.setting.personalinfo.head.ShowHeadImageActivity;

class AvatarImageClickListener implements View.OnClickListener {
    final PersonalInfoFragment fragment;

    AvatarImageClickListener(PersonalInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A null or empty avatar leaves nothing to preview, so the tap acts like a tap on the
        // avatar row.
        if (TextUtils.isEmpty(AccountMemory.getInstance().getAvatar())) {
            fragment.getPresenter().onAvatarClicked(fragment.getActivity());
        } else {
            ShowHeadImageActivity.start(fragment.getActivity(), AccountMemory.getInstance().getAvatar(), fragment.avatarImage);
        }
    }
}
