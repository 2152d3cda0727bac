/*
 * Maps the ConfInfoView contract onto the fragment by writing straight into its package-visible
 * widget fields. Each text setter logs the value and skips the write while the field is still
 * null, that is, before the fragment has found its views. hideLoading and showMessage do nothing.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.confinfo;

import com.telnevio.core.utils.ImageLoader;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;

class ConfInfoViewImpl implements ConfInfoView {

    final ConfInfoBottomDialogFragment fragment;

    ConfInfoViewImpl(ConfInfoBottomDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showHostName(String hostName) {
        Logger.debug(fragment.tag, "showConfHostName() confSponsor=" + hostName);

        if (fragment.sponsorView != null) {
            fragment.sponsorView.setText(hostName);
        }
    }

    @Override
    public void showInviteId(String inviteId) {
        Logger.debug(fragment.tag, "showConfInviteId() confInviteId=" + inviteId);

        if (fragment.confIdView != null) {
            fragment.confIdView.setText(inviteId);
        }
    }

    @Override
    public void showConfName(String confName) {
        Logger.debug(fragment.tag, "showConfName() confName=" + confName);

        if (fragment.confNameView != null) {
            fragment.confNameView.setText(confName);
        }
    }

    @Override
    public void showHostAvatar(String avatarKey) {
        Logger.debug(fragment.tag, "showConfHostAvatar() head=" + avatarKey);
        // Unlike the text setters, this has no null check on sponsorAvatar. The same default head
        // drawable is passed as both the placeholder and the fallback image, and the two zeros go
        // to ImageLoader as given.
        ImageLoader.loadWithPlaceholder(
                fragment.sponsorAvatar,
                avatarKey,
                0,
                0,
                fragment.getResources().getDrawable(R.drawable.ic_account_default_head),
                fragment.getResources().getDrawable(R.drawable.ic_account_default_head) );
    }

    @Override
    public void showInviteLink(String inviteLink) {
        Logger.debug(fragment.tag, "showConfInviteLink() confInviteLink=" + inviteLink);

        if (fragment.inviteLinkView != null) {
            fragment.inviteLinkView.setText(inviteLink);
        }
    }


    /**
     * The sheet has no loading dialog; nothing is shown.
     */
    @Override
    public void hideLoading() {
    }

    @Override
    public void showMessage(String message) {
    }
}
