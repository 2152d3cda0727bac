/*
 * Restyles the activity's custom tab labels when the selection changes: the selected page's label
 * turns bold and the other turns normal. Reselect and unselect events are only logged.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat;

import android.graphics.Typeface;

import com.google.android.material.tabs.TabLayout;
import com.telnevio.core.utils.Logger;

class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    final ParticipantChatActivity activity;

    TabSelectionListener(ParticipantChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Logger.info(activity.TAG, "onTabReselected");
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Logger.info(activity.TAG, "onTabSelected");
        // A null tab is logged as an error and leaves both labels unchanged.
        if (tab == null) {
            Logger.error(activity.TAG, "onTabSelected tab is null>error!");
            return;
        }

        int position = tab.getPosition();
        // Position 0 holds the participant page and 1 the chat page, matching the order in
        // addFragments. Any other position is logged and leaves both labels as they were.
        if (position == 0) {
            activity.participantTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            activity.chatTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (position == 1) {
            activity.participantTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            activity.chatTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            Logger.error(activity.TAG, "onTabSelected position =" + position + " not support>error!");
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Logger.info(activity.TAG, "onTabUnselected");
    }
}
