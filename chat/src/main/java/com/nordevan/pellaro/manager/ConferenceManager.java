/*
 * Keeps, in one shared instance, the state of group voice meetings: which group's meeting this
 * user is in (an empty code means none), start times, member states and voice states keyed by
 * group code, and the list of groups with a running meeting. The synchronized methods guard the
 * code, the maps and the list, while the unread, foreground and list-showing flags are plain
 * fields set and read without the lock. joinConference marks a meeting as existing before it opens
 * the meeting screen. exitConference and clearConference end the current meeting, and release
 * empties every map and the list.
 */
package com.nordevan.pellaro.manager;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.activity.chat.ConferenceChatActivity;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.model.ConferenceVoiceStateModel;
import com.nordevan.pellaro.retorfit.entity.ConferenceState;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The group voice meeting this user is in (its group code and start time), the groups that have a
 * running meeting, and per group the members' states and this user's voice state.
 */
public class ConferenceManager {

    private static final String TAG = "ConferenceManager";
    private static final ConferenceManager INSTANCE = new ConferenceManager();

    private Context context;
    /**
     * Group code of the meeting this user is in. It is kept non-null, with the empty string
     * meaning none, so isInConference only has to test for emptiness.
     */
    private String conferenceId = "";
    private boolean conferenceExist;
    private boolean hasUnreadMsg;
    private boolean foreground;
    private boolean conferenceListShowing;
    private final List<String> groupList = new ArrayList<>();
    private final Map<String, Long> startTimes = new HashMap<>();
    private final Map<String, Map<String, ConferenceState>> memberStates = new HashMap<>();
    private final Map<String, ConferenceVoiceStateModel> voiceStates = new HashMap<>();

    public static ConferenceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is kept, so no activity passed in stays referenced by this
        // singleton.
        this.context = context.getApplicationContext();
    }

    // ------------------------------------------------------------ current meeting

    public synchronized void setConferenceId(String groupCode) {
        // A null code is stored as empty, which leaves the user out of any meeting.
        conferenceId = groupCode == null ? "" : groupCode;
    }

    public synchronized String getCurrentConferenceCode() {
        return conferenceId;
    }

    public synchronized boolean isInConference() {
        return !TextUtils.isEmpty(conferenceId);
    }

    public synchronized void setConferenceExist(boolean exist) {
        conferenceExist = exist;
    }

    public synchronized boolean isConferenceExist() {
        return conferenceExist;
    }

    public synchronized void setStartTime(String groupCode, long startMillis) {
        if (groupCode != null) {
            startTimes.put(groupCode, startMillis);
        }
    }

    /** Start time of the meeting this user is in (0 when none). */
    public synchronized long getStartTime() {
        // Looked up by the current code, so after exitConference the entry is gone and 0 is
        // returned.
        Long t = startTimes.get(conferenceId);
        return t == null ? 0L : t;
    }

    /** Opens the group meeting screen and joins its call. */
    public void joinConference(Context context, String groupCode, String groupName, String conference, boolean answer) {
        LogUtils.info(TAG, "joinConference " + groupCode);
        setConferenceExist(true);
        ConferenceChatActivity.startConferenceActivity(context, 1, groupCode, groupName, null, conference, answer);
    }

    /** Starts a new meeting in the group. */
    public void startGroupConference(Context context, String groupCode, String groupName, String conference, boolean answer) {
        // Starting and joining take the same path: both open the meeting screen with the same
        // arguments.
        joinConference(context, groupCode, groupName, conference, answer);
    }

    /** This user left the meeting. */
    public synchronized void exitConference() {
        // Only the current group's start time is dropped. Member and voice states stay until
        // clearConference or release.
        if (!TextUtils.isEmpty(conferenceId)) {
            startTimes.remove(conferenceId);
        }
        conferenceId = "";
        conferenceExist = false;
    }

    public synchronized void clearConference(String groupCode) {
        memberStates.remove(groupCode);
        voiceStates.remove(groupCode);
        startTimes.remove(groupCode);
        // Maps are cleared for any group, but the current meeting ends only when the cleared group
        // is the one this user is in.
        if (groupCode != null && groupCode.equals(conferenceId)) {
            conferenceId = "";
            conferenceExist = false;
        }
    }

    // ------------------------------------------------------------ groups with a meeting

    public synchronized void updateGroupList(List<String> groups) {
        // The list is replaced, not merged, and a refresh event is posted even when nothing
        // changed. A null list leaves it empty.
        groupList.clear();
        if (groups != null) {
            groupList.addAll(groups);
        }
        EventBus.getDefault().post(new RefreshChatEvent());
    }

    public synchronized List<String> getGroupList() {
        // A copy, so callers can iterate or change it without holding the lock.
        return new ArrayList<>(groupList);
    }

    /** Asks the chat list to show the meeting marks again. */
    public void refresh() {
        EventBus.getDefault().post(new RefreshChatEvent());
    }

    // ------------------------------------------------------------ states

    public synchronized void setMemberStateMap(String groupCode, Map<String, ConferenceState> map) {
        // A null map drops the group's entry instead of storing null.
        if (map == null) {
            memberStates.remove(groupCode);
        } else {
            memberStates.put(groupCode, map);
        }
    }

    public synchronized Map<String, ConferenceState> getMemberStateMap(String groupCode) {
        // Returns the stored map itself, so a caller's changes are seen by later readers. Returns
        // null when none was set.
        return memberStates.get(groupCode);
    }

    public synchronized void setVoiceState(String groupCode, ConferenceVoiceStateModel model) {
        voiceStates.put(groupCode, model);
    }

    public synchronized ConferenceVoiceStateModel getVoiceState(String groupCode) {
        return voiceStates.get(groupCode);
    }

    public void setHasUnreadMsg(boolean has) {
        hasUnreadMsg = has;
    }

    public boolean hasUnreadMsg() {
        return hasUnreadMsg;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setConferenceListShowing(boolean showing) {
        conferenceListShowing = showing;
    }

    public synchronized void release() {
        // Only the meeting code, flag, list and maps are reset; the context and the unread,
        // foreground and list-showing flags keep their values.
        conferenceId = "";
        conferenceExist = false;
        groupList.clear();
        startTimes.clear();
        memberStates.clear();
        voiceStates.clear();
    }
}
