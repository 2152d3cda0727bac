/*
 * Lets the detail presenter fill in the name, invite id and sponsor, set the state badge, toggle
 * the join area and close the page.
 */
package com.telnevio.weldefen.main.vp.meeting.detail;

import android.app.Activity;

import com.telnevio.core.base.BaseView;

public interface ConferenceDetailView extends BaseView {

    void showSponsorName(String sponsorName);

    void closePage();

    Activity getActivity();

    void showConfInviteId(String inviteId);

    void showConfName(String confName);

    void showConfStateOver();

    void setJoinButtonVisible(int visible);

    void showConfStateProcessing();

    void hideConfState();
}
