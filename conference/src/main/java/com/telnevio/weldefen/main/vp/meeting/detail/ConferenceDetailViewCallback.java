/*
 * Implements ConferenceDetailView by logging most calls and then writing into the owning
 * fragment's widgets. The two state methods restyle the same badge background, dot, label and text
 * colour, gray for over and blue for processing. hideConfState uses INVISIBLE, so the badge keeps
 * its layout space. Loading messages map onto the fragment's loading dialog.
 */
package com.telnevio.weldefen.main.vp.meeting.detail;

import android.app.Activity;
import android.view.View;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;

class ConferenceDetailViewCallback implements ConferenceDetailView {

    final ConferenceDetailFragment fragment;

    ConferenceDetailViewCallback(ConferenceDetailFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void showConfInviteId(String confInviteId) {
        Logger.info(fragment.tag, "showConfInviteId confInviteId=" + confInviteId);
        fragment.inviteIdText.setText(confInviteId);
    }

    @Override
    public void showConfName(String confName) {
        Logger.info(fragment.tag, "showConfName confName=" + confName);
        fragment.confNameText.setText(confName);
    }

    @Override
    public void showConfStateOver() {
        Logger.info(fragment.tag, "showConfStateOver");
        // Made visible first because hideConfState may have left the badge invisible.
        fragment.confStateLayout.setVisibility(View.VISIBLE);
        fragment.confStateLayout.setBackgroundResource(R.drawable.shape_conf_state_gray_bg);
        fragment.statusDotView.setBackgroundResource(R.drawable.shape_badge_gray);
        fragment.confStateText.setText(R.string.over);
        fragment.confStateText.setTextColor(fragment.getResources().getColor(R.color.gray_4));
    }

    @Override
    public void showConfStateProcessing() {
        Logger.info(fragment.tag, "showConfStateProcessing");
        fragment.confStateLayout.setVisibility(View.VISIBLE);
        fragment.confStateLayout.setBackgroundResource(R.drawable.shape_conf_state_blue_bg);
        fragment.statusDotView.setBackgroundResource(R.drawable.shape_badge_blue);
        fragment.confStateText.setText(R.string.processing);
        fragment.confStateText.setTextColor(
                fragment.getResources().getColor(R.color.bg_common_button_normal));
    }

    @Override
    public void hideConfState() {
        Logger.info(fragment.tag, "notShowConfState");
        // INVISIBLE rather than GONE keeps the surrounding layout from shifting.
        fragment.confStateLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showSponsorName(String confSponsorName) {
        Logger.info(fragment.tag, "showConfSponsorName confSponsorName=" + confSponsorName);

        fragment.sponsorNameText.setText(confSponsorName);
    }

    @Override
    public void setJoinButtonVisible(int visible) {
        Logger.info(fragment.tag, "setJoinConferenceButtonVisible visible=" + visible);
        fragment.joinLayout.setVisibility(visible);
    }

    @Override
    public void closePage() {
        Logger.info(fragment.tag, "closePage");
        // Skips finishing when the fragment is detached or the activity is already closing, so
        // repeated calls do nothing.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }

        fragment.getActivity().finish();
    }

    @Override
    public Activity getActivity() {
        return fragment.getActivity();
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    @Override
    public void showMessage(String message) {
        fragment.showLoadingDialog(message);
    }
}
