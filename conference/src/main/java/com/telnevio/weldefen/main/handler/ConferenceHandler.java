/*
 * Entry points for conference data. buildGoConfPageParams copies a stored conference into the
 * parameters for the conference page, and saveConference stores a conference off the main thread
 * and then announces it. The save runs ConferenceSaveTask on the background executor and then
 * PostConferenceEvent on the UI thread. Both hold the same pojo, so the posted event sees the
 * state and host changes the task made.
 */
package com.telnevio.weldefen.main.handler;

import android.text.TextUtils;

import bolts.Task;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.data.domain.GoConfPageParams;

public class ConferenceHandler {

    public static GoConfPageParams buildGoConfPageParams(ConferencePojo conferencePojo, int jumpByAction) {
        if (conferencePojo == null) {
            Logger.debug("ConferenceHandler", "buildGoConfPageParams conferencePojo is null>error!");
            return null;
        }

        GoConfPageParams params = new GoConfPageParams();

        params.setConfId(conferencePojo.getConfId());
        params.setConfName(conferencePojo.getConfName());
        params.setConfInviteId(conferencePojo.getConfInviteId());
        params.setConfSponsorCode(conferencePojo.getConfSponsorCode());
        params.setConfSponsorName(conferencePojo.getConfSponsorName());

        // When no host is recorded, the sponsor stands in as host. Example: an empty host code
        // with sponsor code "A1" sets the host code to "A1".
        String hostCode = conferencePojo.getConfHostCode();
        String hostName = conferencePojo.getConfHostName();

        hostCode = TextUtils.isEmpty(hostCode) ? conferencePojo.getConfSponsorCode() : hostCode;
        hostName = TextUtils.isEmpty(hostName) ? conferencePojo.getConfSponsorName() : hostName;

        params.setConfHostCode(hostCode);
        params.setConfHostName(hostName);

        // 默认参会成员
        params.setDefaultParticipantCount(conferencePojo.getParticipantCount());
        // jumpByAction is passed through unchanged from the caller.
        params.setJumpByAction(jumpByAction);
        params.setConfMute(conferencePojo.getConfMute());

        // 锁定房间、个人静音、视频功能
        params.setLockRoom(conferencePojo.getLockRoom());
        params.setPersonalConfMute(conferencePojo.getPersonalConfMute());
        params.setPersonalVideoEnable(conferencePojo.getPersonalVideoEnable());

        return params;
    }

    public static void saveConference(ConferencePojo conferencePojo) {
        Logger.debug("ConferenceHandler", "saveConference");
        if (conferencePojo == null) {
            Logger.error("ConferenceHandler", "saveConference conferencePojo is null>error!");
            return;
        }

        // If the background save throws, the continuation sees a faulted task and posts no event.
        Task.call(new ConferenceSaveTask(conferencePojo), Task.BACKGROUND_EXECUTOR).continueWith(new PostConferenceEvent(conferencePojo), Task.UI_THREAD_EXECUTOR);
    }

}
