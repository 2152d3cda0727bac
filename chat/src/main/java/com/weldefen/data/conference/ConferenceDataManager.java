package com.weldefen.data.conference;

import android.content.Context;

import com.weldefen.data.database.biz.pojo.ConferencePojo;
import com.weldefen.data.entity.GoConfPageParams;
import com.weldefen.event.InsertConferenceEvent;
import com.weldefen.vp.meeting.inconf.main.InConfMainActivity;
import com.ypy.eventbus.EventBus;

/**
 * The meeting this user is in: it opens the in-meeting page for a meeting the server gave, and
 * forgets the meeting when that page closes.
 */
public class ConferenceDataManager {

    private static volatile ConferenceDataManager instance;

    public static ConferenceDataManager getInstance() {
        if (instance == null) {
            synchronized (ConferenceDataManager.class) {
                if (instance == null) {
                    instance = new ConferenceDataManager();
                }
            }
        }
        return instance;
    }

    private GoConfPageParams currentParams;

    private ConferenceDataManager() {
    }

    /** The page parameters of a meeting (its group id is the meeting id). */
    public static GoConfPageParams buildGoConfPageParams(ConferencePojo pojo, int participantCount) {
        GoConfPageParams params = new GoConfPageParams();
        params.setConfId(pojo.getConfId());
        params.setConfName(pojo.getConfName());
        params.setConfSponsorCode(pojo.getConfSponsorCode());
        params.setConfSponsorName(pojo.getConfSponsorName());
        params.setConfHostCode(pojo.getConfHostCode());
        params.setConfHostName(pojo.getConfHostName());
        params.setConfInviteId(pojo.getConfInviteId());
        params.setDefaultParticipantCount(participantCount);
        params.setGotoTabIndex(GoConfPageParams.GOTO_TAB_INDEX_PARTICIPANT);
        return params;
    }

    /** Opens the in-meeting page and lets the meeting home list the meeting. */
    public void enterConference(Context context, ConferencePojo pojo, int participantCount) {
        currentParams = buildGoConfPageParams(pojo, participantCount);
        InConfMainActivity.start(context, currentParams);
        EventBus.getDefault().post(new InsertConferenceEvent(pojo));
    }

    public GoConfPageParams getCurrentParams() {
        return currentParams;
    }

    public boolean isInConference() {
        return currentParams != null;
    }

    /** The in-meeting page closed. */
    public void release() {
        currentParams = null;
    }
}
