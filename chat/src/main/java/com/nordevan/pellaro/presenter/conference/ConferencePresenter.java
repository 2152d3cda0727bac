/*
 * Lists the meetings running in this user's groups and lets the user leave one. loadConferences
 * turns the server's rows of strings into ConferencePojo items and flags the one whose group
 * equals ConferenceManager's current conference code. It also records each meeting's conference
 * address in a map. leaveConference reads that map to end the matching SIP call through the
 * Linphone core, tells the server the user hung up, and on success reloads the list silently. The
 * map is therefore filled only after a successful load.
 */
package com.nordevan.pellaro.presenter.conference;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.database.biz.pojo.ConferencePojo;
import com.nordevan.pellaro.manager.ConferenceManager;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.ConferenceState;
import com.nordevan.pellaro.utils.LogUtils;

import com.nordevan.pellaro.core.CoreHolder;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The running group meetings of this user's groups, from the server, and leaving one of them.
 */
public class ConferencePresenter {

    private static final String TAG = "ConferencePresenter";

    public interface ConferencePresenterListener {
        void showConferences(List<ConferencePojo> pojoList);

        void onConCallInfoSuccess(ConferencePojo pojo);

        void onConCallInfoError(String errorMessage);
    }

    private final ConferencePresenterListener listener;
    /** Conference address of each listed group's meeting. */
    private final Map<String, String> conferences = new HashMap<>();

    public ConferencePresenter(ConferencePresenterListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the running meetings.
     *
     * @param silent when false a failure is reported to the screen as well
     */
    public void loadConferences(final boolean silent) {
        GroupApi.listConferences(new ApiCallback<BaseEntity<List<Map<String, String>>>>(null, false, false) {
            @Override
            public void onSuccess(BaseEntity<List<Map<String, String>>> entity) {
                if (listener == null) {
                    return;
                }
                if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS) {
                    // A refused answer still clears the list with an empty one. The error reaches
                    // the screen only when not silent, carrying the server's message when there is
                    // an answer.
                    listener.showConferences(new ArrayList<ConferencePojo>());
                    if (!silent) {
                        listener.onConCallInfoError(entity == null ? null : entity.getMsg());
                    }
                    return;
                }
                List<ConferencePojo> pojos = toPojos(entity.getPayload());
                for (ConferencePojo pojo : pojos) {
                    // Entries are keyed by the pojo's chatroom id and overwritten on each load; a
                    // meeting missing from a later answer keeps its old entry.
                    conferences.put(pojo.getChatroomId(), pojo.getConference());
                }
                listener.showConferences(pojos);
            }

            @Override
            public void onFail() {
                super.onFail();
                if (listener != null) {
                    // A network failure hands over null rather than an empty list, so the listener
                    // must accept null.
                    listener.showConferences(null);
                    if (!silent) {
                        listener.onConCallInfoError(null);
                    }
                }
            }
        });
    }

    private static List<ConferencePojo> toPojos(List<Map<String, String>> rows) {
        List<ConferencePojo> list = new ArrayList<>();
        if (rows == null) {
            return list;
        }
        // The current code is read once per load; a row whose group id equals it is marked as the
        // meeting this user is in.
        String current = ConferenceManager.getInstance().getCurrentConferenceCode();
        for (Map<String, String> row : rows) {
            String groupId = row.get("group_id");
            // Rows without a group id are skipped, so the result can be shorter than the server's
            // list.
            if (TextUtils.isEmpty(groupId)) {
                continue;
            }
            // The member count and start time are parsed leniently through toInt and toLong.
            ConferencePojo pojo = new ConferencePojo(groupId, row.get("group_name"), row.get("member_names"),
                    toInt(row.get("member_count")), 0, toLong(row.get("start_time")),
                    groupId.equals(current), row.get("conference"));
            pojo.showConferenceName = row.get("group_name");
            list.add(pojo);
        }
        return list;
    }

    private static int toInt(String s) {
        try {
            // Any unparsable value, including a missing key (null), yields 0: "12" gives 12, while
            // "12a" gives 0.
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static long toLong(String s) {
        try {
            // Same fallback as toInt: a missing or malformed start time becomes 0.
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Ends this user's SIP call into the given conference address. */
    private static void hangUpConferenceCall(String conference) {
        LinphoneCore core = CoreHolder.getCore();
        // Nothing is ended when there is no core, no address or no call list.
        if (core == null || TextUtils.isEmpty(conference) || core.getCalls() == null) {
            return;
        }
        for (LinphoneCall call : core.getCalls()) {
            LinphoneAddress remote = call == null ? null : call.getRemoteAddress();
            // The conference address is compared with the user part of each call's remote address,
            // and every matching call is terminated, not just the first.
            if (remote != null && conference.equals(remote.getUserName())) {
                core.terminateCall(call);
            }
        }
    }

    /** Leaves the group's meeting: the own call ends and the server marks this user HANGUP. */
    public void leaveConference(Context context, final String groupCode) {
        // The own call is ended and ConferenceManager told only when the group is the meeting this
        // user is in right now; otherwise only the server state changes.
        if (groupCode != null && groupCode.equals(ConferenceManager.getInstance().getCurrentConferenceCode())) {
            hangUpConferenceCall(conferences.get(groupCode));
            ConferenceManager.getInstance().exitConference();
        }
        // The server is told HANGUP with unmute whether or not the group is the current meeting.
        GroupApi.updateConferenceState(groupCode, ConferenceState.CONFERENCE_STATE_HANGUP,
                ConferenceState.CONFERENCE_MUTE_STATE_UNMUTE, new ApiCallback<BaseEntity<Object>>(context, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        LogUtils.d(TAG, "leaveConference " + groupCode);
                        // The reload is silent, so a failed reload shows no second error.
                        loadConferences(true);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        if (listener != null) {
                            listener.onConCallInfoError(null);
                        }
                    }
                });
    }
}
