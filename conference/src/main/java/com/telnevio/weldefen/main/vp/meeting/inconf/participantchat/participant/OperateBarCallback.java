/*
 * Carries out the operate bar view by writing directly to the widgets held by a
 * ParticipantFragment. It switches between the host bar and the ordinary bar, sets switch states
 * and visibility, and routes the loading and message calls to the fragment's dialog helpers. Most
 * methods log through the fragment's tag first. Every setter reads the fragment's widget fields
 * directly, so those fields must already be bound.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.telnevio.core.utils.Logger;

class OperateBarCallback implements OperateBarView {

        final ParticipantFragment fragment;

        OperateBarCallback(ParticipantFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void setUnMuteEveryoneVisible(int visible) {
            Logger.debug(fragment.tag, "setUnMuteEveryoneVisible visible=" + visible);
            fragment.unmuteEveryoneSwitch.setVisibility(visible);
        }

        @Override
        public void setLockRoomChecked(boolean isChecked) {
            Logger.debug(fragment.tag, "setLockRoomChecked isChecked=" + isChecked);
            if (isChecked) {
                fragment.lockRoomSwitch.setCheckedState();
            } else {
                fragment.lockRoomSwitch.setUnCheckedState();
            }
        }

        @Override
        public void setHandUpToSpeakVisible(int visible) {
            Logger.debug(fragment.tag, "setHandUpToSpeakVisible visible=" + visible);
            // The whole ordinary bar gets the same visibility as the hand-up switch. Showing it
            // therefore overrides an earlier showHostOperateBar that had set the ordinary bar to
            // GONE.
            fragment.ordinaryOperateBar.setVisibility(visible);
            fragment.handUpToSpeakSwitch.setVisibility(visible);
        }

        @Override
        public void setMuteEveryoneChecked(boolean isChecked) {
            Logger.debug(fragment.tag, "setMuteEveryoneChecked isChecked=" + isChecked);
            if ( isChecked) {
                fragment.muteEveryoneSwitch.setCheckedState();
            } else {
                fragment.muteEveryoneSwitch.setUnCheckedState();
            }
        }

        @Override
        public void setIfShowOperateMore(boolean ifShowOperateMore) {
            Logger.debug(fragment.tag, "setIfShowOperateMore ifShowOperateMore=" + ifShowOperateMore);
            // The flag goes to the parent fragment and only when that parent is itself a
            // ParticipantFragment; otherwise the call has no effect.
            Fragment parentFragment = fragment.getParentFragment();
            if ( parentFragment != null && parentFragment instanceof ParticipantFragment) {
                ((ParticipantFragment) parentFragment).setAdapterShowOperate( ifShowOperateMore);
            }
        }

        @Override
        public void hideLoading() {
            fragment.dismissLoading();
        }

        @Override
        public void showMessage(String message) {
            // The message is shown through the loading dialog, not as a toast.
            fragment.showLoadingDialog(message);
        }

        @Override
        public void showHostOperateBar() {
            Logger.debug(fragment.tag, "showHostOperateBar");
            // The two bar methods mirror each other: each one shows its own bar and sets the other
            // to GONE.
            fragment.hostOperateBar.setVisibility(View.VISIBLE);
            fragment.ordinaryOperateBar.setVisibility(View.GONE);
        }

        @Override
        public void showOrdinaryParticipantBar() {
            Logger.debug(fragment.tag, "showOrdinaryParticipantBar");
            fragment.hostOperateBar.setVisibility(View.GONE);
            fragment.ordinaryOperateBar.setVisibility(View.VISIBLE);
        }
    }
