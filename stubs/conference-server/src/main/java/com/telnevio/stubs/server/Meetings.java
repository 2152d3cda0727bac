// Stands in for the conference backend: meetings, their members, states and the effects of host commands.
package com.telnevio.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Meetings {

    /** Meeting states as the app reads them (ConferencePojo.CONF_STATE_*). */
    static final int NOT_STARTED = 1;
    static final int IN_PROGRESS = 2;
    static final int OVER = 3;

    static final class Member {
        final String code;
        String name;
        String avatar;
        int confMute;      // 0 speaking, 1 muted, 2 force-muted
        int videoEnable = 1;
        int handUp;
        int screenShare;

        Member(String code, String name, String avatar) {
            this.code = code;
            this.name = name;
            this.avatar = avatar;
        }

        /** One entry of get-member-list-server (ParticipantPojo). */
        JsonObject toJson() {
            JsonObject status = new JsonObject();
            status.addProperty("hand_up", handUp);
            status.addProperty("conf_mute", confMute);
            status.addProperty("screen_share", screenShare);
            status.addProperty("video_enable", videoEnable);
            JsonObject json = new JsonObject();
            json.addProperty("userId", code);
            json.addProperty("userConferenceName", name);
            json.addProperty("userAvatar", avatar);
            json.add("statusList", status);
            return json;
        }
    }

    static final class Meeting {
        final String uri;
        final String inviteId;
        final String creatorCode;
        final String creatorName;
        final long createTime = System.currentTimeMillis();
        String name;
        String hostCode;
        String hostName;
        long startTime;
        int state = NOT_STARTED;
        int lockRoom;
        int confMute;
        final Map<String, Member> members = new LinkedHashMap<>();

        Meeting(String uri, String inviteId, String creatorCode, String creatorName) {
            this.uri = uri;
            this.inviteId = inviteId;
            this.creatorCode = creatorCode;
            this.creatorName = creatorName;
            this.hostCode = creatorCode;
            this.hostName = creatorName;
        }

        /** The payload of create/join (ConferencePojo), with the personal fields of the given member. */
        JsonObject toJson(Member me) {
            JsonObject json = new JsonObject();
            json.addProperty("conferenceUri", uri);
            json.addProperty("conferenceInviteId", inviteId);
            json.addProperty("conferenceName", name);
            json.addProperty("hostUserId", hostCode);
            json.addProperty("hostUserName", hostName);
            json.addProperty("createUserId", creatorCode);
            json.addProperty("createName", creatorName);
            json.addProperty("startTime", startTime);
            json.addProperty("createTime", createTime);
            json.addProperty("num", members.size());
            json.addProperty("confMute", confMute);
            json.addProperty("lockRoom", lockRoom);
            json.addProperty("confState", state);
            json.addProperty("personalConfMute", me == null ? confMute : me.confMute);
            json.addProperty("personalVideoEnable", me == null ? 1 : me.videoEnable);
            java.time.LocalTime time = java.time.Instant.ofEpochMilli(startTime)
                    .atZone(java.time.ZoneId.systemDefault()).toLocalTime();
            json.addProperty("startTimeOfDayMillis", time.toNanoOfDay() / 1_000_000L);
            return json;
        }
    }

    /** Outcome of a join: the meeting, or the envelope code and message of the refusal. */
    static final class JoinResult {
        final Meeting meeting;
        final Member member;
        final int errorCode;
        final String error;

        JoinResult(Meeting meeting, Member member, int errorCode, String error) {
            this.meeting = meeting;
            this.member = member;
            this.errorCode = errorCode;
            this.error = error;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Meeting> byUri = new LinkedHashMap<>();
    private final Map<String, Meeting> byInviteId = new HashMap<>(); // the latest meeting of each invite id
    private int nextUri = 1;

    /**
     * Starts a meeting hosted by the caller. With the caller's own personal meeting id the meeting runs
     * under that id: a running one gets the new topic, otherwise a fresh meeting replaces it.
     */
    synchronized JoinResult create(Accounts.Account caller, String name, String nickname, String userConferenceId) {
        String personalId = userConferenceId.equals(caller.userConferenceId) ? userConferenceId : "";
        Meeting meeting = personalId.isEmpty() ? null : byInviteId.get(personalId);
        if (meeting == null || meeting.state == OVER) {
            String inviteId = personalId.isEmpty() ? newInviteId() : personalId;
            meeting = new Meeting("conf" + (nextUri++) + "-" + Integer.toHexString(random.nextInt()), inviteId,
                    caller.code, nickname);
            byUri.put(meeting.uri, meeting);
            byInviteId.put(inviteId, meeting);
        }
        meeting.name = name.isEmpty() ? nickname : name;
        meeting.hostName = meeting.hostCode.equals(caller.code) ? nickname : meeting.hostName;
        return new JoinResult(meeting, enter(meeting, caller, nickname), 0, null);
    }

    synchronized JoinResult join(Accounts.Account caller, String inviteId, String nickname) {
        String id = inviteId.replaceAll("\\s", "");
        Meeting meeting = byInviteId.containsKey(id) ? byInviteId.get(id) : byUri.get(id);
        if (meeting == null) {
            return new JoinResult(null, null, -1, "The meeting does not exist");
        }
        if (meeting.state == OVER) {
            return new JoinResult(null, null, -1, "The meeting has ended");
        }
        boolean known = meeting.hostCode.equals(caller.code) || meeting.members.containsKey(caller.code);
        if (meeting.lockRoom == 1 && !known) {
            return new JoinResult(null, null, 300, "The meeting is locked");
        }
        return new JoinResult(meeting, enter(meeting, caller, nickname), 0, null);
    }

    private Member enter(Meeting meeting, Accounts.Account caller, String nickname) {
        Member member = meeting.members.get(caller.code);
        if (member == null) {
            member = new Member(caller.code, nickname, caller.avatar);
            member.confMute = meeting.confMute;
            meeting.members.put(caller.code, member);
        }
        member.name = nickname.isEmpty() ? caller.username : nickname;
        member.avatar = caller.avatar;
        if (meeting.state != IN_PROGRESS) {
            meeting.state = IN_PROGRESS;
            meeting.startTime = System.currentTimeMillis();
        }
        return member;
    }

    /** Leaves a meeting; the host closing the room ends it for everyone. False when the meeting is unknown. */
    synchronized boolean quit(Accounts.Account caller, String uri, boolean closeRoom) {
        Meeting meeting = byUri.get(uri);
        if (meeting == null) {
            return false;
        }
        meeting.members.remove(caller.code);
        if (closeRoom && meeting.hostCode.equals(caller.code)) {
            end(meeting);
        } else if (meeting.members.isEmpty() && meeting.state == IN_PROGRESS) {
            meeting.state = NOT_STARTED;
        }
        return true;
    }

    private static void end(Meeting meeting) {
        meeting.state = OVER;
        meeting.members.clear();
    }

    /** States of the listed meetings (by uri or invite id), keyed as asked; unknown ids are left out. */
    synchronized Map<String, Integer> states(String idList) {
        Map<String, Integer> map = new LinkedHashMap<>();
        for (String id : idList.split(",")) {
            Meeting meeting = byUri.containsKey(id) ? byUri.get(id) : byInviteId.get(id);
            if (meeting != null) {
                map.put(id, meeting.state);
            }
        }
        return map;
    }

    /** Member entries: all members, or the listed codes (non-members described from their accounts). Null for an unknown meeting. */
    synchronized JsonArray memberList(String uri, String codeList, Accounts accounts) {
        Meeting meeting = byUri.get(uri);
        if (meeting == null) {
            return null;
        }
        JsonArray array = new JsonArray();
        if (codeList.isEmpty()) {
            meeting.members.values().forEach(m -> array.add(m.toJson()));
            return array;
        }
        for (String code : codeList.split(",")) {
            Member member = meeting.members.get(code);
            Accounts.Account account = accounts.byCode(code);
            if (member == null && account != null) {
                member = new Member(code, account.username, account.avatar);
            }
            if (member != null) {
                array.add(member.toJson());
            }
        }
        return array;
    }

    /** Applies a host/member command (the "ext" of a cmd) to the meeting's state. False when the meeting is unknown. */
    synchronized boolean apply(String room, JsonObject ext) {
        Meeting meeting = byUri.containsKey(room) ? byUri.get(room) : byInviteId.get(room);
        if (meeting == null) {
            return false;
        }
        String type = text(ext, "ext_type");
        int value = number(ext, "ext_value");
        int scope = number(ext, "scope");
        String codes = text(ext, "code_list");
        List<Member> targets = new ArrayList<>();
        if (scope == 0) {
            targets.addAll(meeting.members.values());
        } else if (!codes.isEmpty()) {
            Arrays.stream(codes.split(",")).map(meeting.members::get).filter(m -> m != null).forEach(targets::add);
        }
        switch (type) {
            case "lock_room":
                meeting.lockRoom = value;
                break;
            case "conf_mute":
                int mute = scope == 0 && value == 3 ? 0 : value; // 3 = lift the mute of everyone
                if (scope == 0) {
                    meeting.confMute = mute;
                }
                targets.stream().filter(m -> scope != 0 || !m.code.equals(meeting.hostCode)) // the host is never muted by a mute-all
                        .forEach(m -> m.confMute = mute);
                break;
            case "video_enable":
                targets.forEach(m -> m.videoEnable = value);
                break;
            case "hand_up":
                targets.forEach(m -> m.handUp = value == 1 ? 1 : 0); // 1 raise, 2 agreed, 3 refused/put down
                break;
            case "kick_member":
                targets.stream().filter(m -> !m.code.equals(meeting.hostCode))
                        .forEach(m -> meeting.members.remove(m.code));
                break;
            case "conf_dismiss":
                end(meeting);
                break;
            default:
                break;
        }
        return true;
    }

    synchronized Meeting find(String id) {
        return byUri.containsKey(id) ? byUri.get(id) : byInviteId.get(id);
    }

    synchronized List<Meeting> all() {
        return new ArrayList<>(byUri.values());
    }

    private String newInviteId() {
        String id;
        do {
            id = String.valueOf(100_000_000 + random.nextInt(700_000_000));
        } while (byInviteId.containsKey(id));
        return id;
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static int number(JsonObject json, String key) {
        try {
            return Integer.parseInt(text(json, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
