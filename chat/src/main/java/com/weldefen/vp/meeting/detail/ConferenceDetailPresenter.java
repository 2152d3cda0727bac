/*
 * Shows a meeting's details and acts on them. loadConference first displays the given pojo, then
 * requests a fresh copy and displays that too, and posts a ConfStateChangedEvent when it arrives.
 * show records the latest pojo in conference and maps its state onto the state label and the join
 * button; joinConference falls back to that stored pojo's confId when no invite id is given.
 * copyInviteId puts the id on the clipboard, and shareConference hands the name and invite id to
 * InviteHelper.
 */
package com.weldefen.vp.meeting.detail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.weldefen.data.conference.ConferenceDataManager;
import com.weldefen.data.database.biz.pojo.ConferencePojo;
import com.weldefen.data.invite.InviteHelper;
import com.weldefen.event.ConfStateChangedEvent;
import com.ypy.eventbus.EventBus;

/**
 * A meeting's details (name, invite id, sponsor, whether it runs or is over), refreshed from the
 * server, and joining, copying and sharing it.
 */
public class ConferenceDetailPresenter {

    public interface ConferenceDetailCallback {
        void showConfName(String confName);

        void showConfInviteId(String confInviteId);

        void showConfSponsorName(String confSponsorName);

        void showConfStateProcessing();

        void showConfStateOver();

        void notShowConfState();

        void setJoinConferenceButtonVisible(int visible);
    }

    private final ConferenceDetailCallback callback;
    /**
     * Latest pojo given to show, first the caller's and then the server's; null until
     * loadConference runs with a non-null pojo.
     */
    private ConferencePojo conference;

    public ConferenceDetailPresenter(ConferenceDetailCallback callback) {
        this.callback = callback;
    }

    public void loadConference(Context context, final ConferencePojo pojo) {
        if (pojo == null) {
            return;
        }
        show(pojo);
        // A response that fails the status check or has a null payload leaves the values already
        // shown as they are.
        GroupApi.getMeeting(pojo.getConfId(), new ApiCallback<BaseEntity<ConferencePojo>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<ConferencePojo> entity) {
                if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS && entity.getPayload() != null) {
                    show(entity.getPayload());
                    // The event carries the confId of the caller's pojo with the state from the
                    // server payload.
                    EventBus.getDefault().post(new ConfStateChangedEvent(pojo.getConfId(), entity.getPayload().getConfState()));
                }
            }
        });
    }

    private void show(ConferencePojo pojo) {
        // Stored before the callback check so joinConference can use it even without a callback.
        conference = pojo;
        if (callback == null) {
            return;
        }
        callback.showConfName(pojo.getConfName());
        callback.showConfInviteId(pojo.getConfInviteId());
        callback.showConfSponsorName(pojo.getConfSponsorName());
        // Processing shows the label and the join button, over shows the label and hides the
        // button, and any other value hides the label but keeps the button visible.
        int state = pojo.getConfState();
        if (state == ConferencePojo.CONF_STATE_PROCESSING) {
            callback.showConfStateProcessing();
            callback.setJoinConferenceButtonVisible(View.VISIBLE);
        } else if (state == ConferencePojo.CONF_STATE_OVER) {
            callback.showConfStateOver();
            callback.setJoinConferenceButtonVisible(View.GONE);
        } else {
            callback.notShowConfState();
            callback.setJoinConferenceButtonVisible(View.VISIBLE);
        }
    }

    public void copyInviteId(Context context, String inviteId) {
        if (TextUtils.isEmpty(inviteId)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service nothing is copied and no toast appears.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("invite_id", inviteId));
            ToastUtils.show(inviteId);
        }
    }

    public void joinConference(final Context context, String inviteId) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // A non-empty inviteId wins; otherwise the stored conference's confId is used. For example
        // inviteId "" with a stored confId "42" sends "42"; if both are empty, no request is made.
        String id = !TextUtils.isEmpty(inviteId) ? inviteId : conference == null ? null : conference.getConfId();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        GroupApi.joinMeeting(id, null, new ApiCallback<BaseEntity<ConferencePojo>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<ConferencePojo> entity) {
                // Same success check as in loadConference; on failure the server message is
                // toasted when non-empty and nothing is entered.
                ConferencePojo pojo = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS ? entity.getPayload() : null;
                if (pojo == null) {
                    String msg = entity == null ? null : entity.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    }
                    return;
                }
                // Passes 0 here, where CreateMeetingPresenter passes 1 for a newly created
                // meeting.
                ConferenceDataManager.getInstance().enterConference(context, pojo, 0);
            }
        });
    }

    public void shareConference(Context context, String confName, String confInviteId) {
        InviteHelper.inviteToConference(context, confName, confInviteId);
    }
}
