package com.weldefen.vp.meeting.inconf.participantchat.participant;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.ConferenceState;
import com.nordevan.pellaro.retorfit.entity.IsMeeting;
import com.nordevan.pellaro.utils.LogUtils;
import com.weldefen.data.account.AccountManager;
import com.weldefen.data.entity.GoConfPageParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The people of a meeting (the members of its group) with their meeting state (in the call,
 * ringing, muted), from the server and from the state messages that arrive while the page is open.
 */
public class ParticipantListPresenter {

    private static final String TAG = "ParticipantListPresenter";

    /** A first load, and a reload after a change. */
    public static final int REQUEST_MODE_LOAD = 0;
    public static final int REQUEST_MODE_REFRESH = 1;

    /**
     * Results of the presenter. The in-meeting page and the participants page name them
     * differently; each is called with the same result, so a page overrides the names it uses.
     */
    public interface ParticipantListCallback {
        default void onParticipantListSuccess(int requestMode, List<GroupUserRelate> participants) {
        }

        default void onGetParticipantListSuccess(int requestMode, List<GroupUserRelate> participants) {
        }

        default void onParticipantListFailed(int requestMode, String errorMsg) {
        }

        default void onGetParticipantListFailed(int requestMode, String errorMsg) {
        }

        default void onHostNameChanged(String hostName) {
        }

        default void onHostHeadUrlChanged(String hostHeadUrl) {
        }

        default void onMuteStatesUpdated(List<ConferenceState> states) {
        }

        default void onConferenceStatesChanged(List<ConferenceState> states) {
        }

        default void showLoading(String msg) {
        }

        default void showToast(String msg) {
        }
    }

    private final ParticipantListCallback callback;
    private final Map<String, ConferenceState> states = new HashMap<>();
    private List<GroupUserRelate> participants = new ArrayList<>();
    private String confId;

    public ParticipantListPresenter(ParticipantListCallback callback) {
        this.callback = callback;
    }

    public void loadParticipants(Context context, GoConfPageParams params) {
        if (params == null) {
            return;
        }
        if (callback != null) {
            callback.onHostNameChanged(params.getConfHostName());
            if (!TextUtils.isEmpty(params.getConfHostCode())) {
                callback.onHostHeadUrlChanged(AvatarCache.getAvatarPath(params.getConfHostCode()));
            }
        }
        load(context, params.getConfId(), REQUEST_MODE_LOAD);
    }

    public void getParticipantList(Context context, GoConfPageParams params) {
        if (params == null) {
            return;
        }
        load(context, params.getConfId(), REQUEST_MODE_LOAD);
    }

    public void refreshParticipants(Context context, String confId) {
        load(context, confId, REQUEST_MODE_REFRESH);
    }

    private void load(final Context context, final String confId, final int mode) {
        this.confId = confId;
        if (TextUtils.isEmpty(confId)) {
            failed(mode, "no meeting id");
            return;
        }
        // the whole member list (the group's info carries only the few front users its header shows)
        GroupApi.fetchGroupMembers(confId, new ApiCallback<BaseEntity<List<GroupUserRelate>>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<List<GroupUserRelate>> entity) {
                if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS || entity.getPayload() == null) {
                    failed(mode, entity == null ? null : entity.getMsg());
                    return;
                }
                participants = toParticipants(confId, entity.getPayload());
                loadStates(context, confId, mode);
            }

            @Override
            public void onFail() {
                super.onFail();
                failed(mode, null);
            }
        });
    }

    private static List<GroupUserRelate> toParticipants(String confId, List<GroupUserRelate> members) {
        List<GroupUserRelate> list = new ArrayList<>();
        for (GroupUserRelate member : members) {
            if (member == null || TextUtils.isEmpty(member.getCode())) {
                continue;
            }
            member.setGroupId(confId);
            if (TextUtils.isEmpty(member.getAvatar())) {
                member.setAvatar(AvatarCache.getAvatarPath(member.getCode()));
            }
            list.add(member);
        }
        return list;
    }

    /** The meeting states of the members, then the list goes to the page. */
    private void loadStates(Context context, String confId, final int mode) {
        GroupApi.isMeeting(confId, new ApiCallback<BaseEntity<IsMeeting>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<IsMeeting> entity) {
                IsMeeting meeting = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS ? entity.getPayload() : null;
                if (meeting != null && meeting.getConferenceStateList() != null) {
                    for (ConferenceState state : meeting.getConferenceStateList()) {
                        if (state != null && state.getCode() != null) {
                            states.put(state.getCode(), state);
                        }
                    }
                }
                applyStates();
                succeeded(mode);
            }

            @Override
            public void onFail() {
                super.onFail();
                succeeded(mode);
            }
        });
    }

    private void applyStates() {
        for (GroupUserRelate relate : participants) {
            ConferenceState state = states.get(relate.getCode());
            if (state != null) {
                relate.setConferenceStatus(state.getState());
                relate.setConferenceMuteStatus(state.getMuteState());
            }
        }
    }

    private void succeeded(int mode) {
        if (callback == null) {
            return;
        }
        callback.onParticipantListSuccess(mode, participants);
        callback.onGetParticipantListSuccess(mode, participants);
        notifyStates();
    }

    private void failed(int mode, String msg) {
        LogUtils.info(TAG, "load failed: " + msg);
        if (callback != null) {
            callback.onParticipantListFailed(mode, msg);
            callback.onGetParticipantListFailed(mode, msg);
        }
    }

    private void notifyStates() {
        if (callback == null) {
            return;
        }
        List<ConferenceState> list = new ArrayList<>(states.values());
        callback.onMuteStatesUpdated(list);
        callback.onConferenceStatesChanged(list);
    }

    /** This user's own microphone switch ("MUTE" or "UNMUTE"). */
    public void updateMuteState(String muteState) {
        String self = AccountManager.getInstance().getUserId();
        if (TextUtils.isEmpty(self)) {
            return;
        }
        ConferenceState state = states.get(self);
        if (state == null) {
            state = new ConferenceState(self, ConferenceState.CONFERENCE_STATE_ACTIVE);
            states.put(self, state);
        }
        state.setMuteState(muteState);
        applyStates();
        notifyStates();
    }

    /**
     * Member states from a meeting state message. A state of someone not yet listed (who joined by the
     * meeting's id after the page opened) loads the list anew, as a group change does.
     */
    public void updateStates(List<ChatMsg.Body.DataList> dataList) {
        if (dataList == null) {
            return;
        }
        boolean unlisted = false;
        for (ChatMsg.Body.DataList data : dataList) {
            if (data == null || TextUtils.isEmpty(data.getCode())) {
                continue;
            }
            unlisted |= !isListed(data.getCode());
            ConferenceState state = states.get(data.getCode());
            if (state == null) {
                state = new ConferenceState(data.getCode(), data.getState());
                states.put(data.getCode(), state);
            }
            if (!TextUtils.isEmpty(data.getState())) {
                state.setState(data.getState());
            }
            if (!TextUtils.isEmpty(data.getMstate())) {
                state.setMuteState(data.getMstate());
            }
        }
        applyStates();
        notifyStates();
        if (unlisted) {
            load(null, confId, REQUEST_MODE_REFRESH);
        }
    }

    private boolean isListed(String code) {
        for (GroupUserRelate relate : participants) {
            if (code.equals(relate.getCode())) {
                return true;
            }
        }
        return false;
    }

    public String getConfId() {
        return confId;
    }
}
