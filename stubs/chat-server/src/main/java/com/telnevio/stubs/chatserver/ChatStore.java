// Stands in for the chat backend's data: accounts, devices, codes and sessions, contacts and invitations, groups and
// their meetings, teams, uploaded files and the message queue the app syncs from. All in memory.
package com.telnevio.stubs.chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class ChatStore {

    static final class Account {
        final String code;
        String username;
        String email;
        String phone;
        String countryCode = "";
        String password;
        String nickName;
        String avatar;
        int peerConfig;
        int stopPush;
        String encryptFlag = "0";
        String publicKey;
        String preKeyBundle;
        String vpnState = "0";
        boolean restorePending;
        final Set<String> trustedDevices = new LinkedHashSet<>();
        final Set<String> contacts = new LinkedHashSet<>();
        final Map<String, String> pushTokens = new LinkedHashMap<>(); // device id -> "type:token"
        final Map<String, String[]> remarks = new HashMap<>(); // contact code -> {memo name, contact, description}
        final Map<String, Integer> friendship = new HashMap<>(); // friend code -> 0 normal, 1 common contact, 2 invisible
        int contactVersion;
        final Set<String> installInvites = new LinkedHashSet<>(); // phones (digits) / e-mails invited to install
        final List<JsonObject> ownStatuses = new ArrayList<>();    // MyStatus rows of type 1
        String selectedStatus = "";                                 // id of the selected status, "" = none
        String onlineStatus = "";
        final Map<String, JsonObject> devices = new LinkedHashMap<>(); // device id -> DeviceBean
        final Map<String, String[]> categories = new LinkedHashMap<>(); // id -> {parent id, name}
        final Map<String, String> filing = new HashMap<>(); // group id -> category id

        Account(String code) {
            this.code = code;
        }

        /** The user as the app's User / LocalContact parse it. */
        JsonObject user() {
            JsonObject json = new JsonObject();
            json.addProperty("code", code);
            json.addProperty("username", username);
            json.addProperty("nick_name", nickName);
            json.addProperty("phone", phone);
            json.addProperty("email", email);
            json.addProperty("avatar", avatar);
            json.addProperty("country_code", countryCode);
            json.addProperty("peer_config", peerConfig);
            json.addProperty("account_id", code);
            json.addProperty("public_key", publicKey);
            json.addProperty("online_status", onlineStatus);
            // bit 1: e-mail bound, bit 2: phone bound
            json.addProperty("binding_status", (email == null || email.isEmpty() ? 0 : 1) | (phone == null || phone.isEmpty() ? 0 : 2));
            return json;
        }

        /** The own account as the app's Self parses it (token added by the caller). */
        JsonObject self() {
            JsonObject json = user();
            json.addProperty("is_set_name", username == null || username.isEmpty() ? "0" : "1");
            json.addProperty("personal_encrypt_type", encryptFlag);
            json.addProperty("permission", 0);
            json.addProperty("online_status", onlineStatus);
            json.addProperty("uuid", code);
            return json;
        }
    }

    static final class Session {
        final String token;
        final String code;
        final String deviceId;

        Session(String token, String code, String deviceId) {
            this.token = token;
            this.code = code;
            this.deviceId = deviceId;
        }
    }

    /** A code sent by SMS, e-mail or to a new device: what it unlocks and until when. */
    static final class IssuedCode {
        final String code;
        final long expires;

        IssuedCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    /** A verified phone: its validate token, the SMS type it was verified for and when. */
    static final class VerifiedPhone {
        final String phone;
        final String countryCode;
        final int type;
        final long time;

        VerifiedPhone(String phone, String countryCode, int type, long time) {
            this.phone = phone;
            this.countryCode = countryCode;
            this.type = type;
            this.time = time;
        }
    }

    /** A friend / group / team invitation. kind: friend, gapply (ask to join a group), ginv, dept, company. */
    static final class Invite {
        final String requestId;
        final String kind;
        final String fromCode;
        final String toCode;
        String groupId;
        String deptId;
        String companyId;
        String reason;
        int state; // 0 waiting, 1 accepted
        final long time = System.currentTimeMillis();

        Invite(String requestId, String kind, String fromCode, String toCode) {
            this.requestId = requestId;
            this.kind = kind;
            this.fromCode = fromCode;
            this.toCode = toCode;
        }
    }

    static final class Group {
        final String id;
        String name;
        int type;
        int tag;
        String ownerCode;
        String avatar;
        String encrypt = "1";
        String mute = "0";
        String notifyMode = "default";
        int screenshot;
        String cateId = "";
        String messageMode = "default";
        int config;
        final long createTime = System.currentTimeMillis();
        final Map<String, Integer> members = new LinkedHashMap<>(); // code -> admin level (10 owner, 5 admin, 0)
        // the group's meeting
        String conference = "";
        long conferenceStart;
        // a stand-alone meeting (meeting home) is a group with an invite id; it ends when its last member leaves
        boolean standalone;
        String inviteId;
        boolean ran;
        boolean ended;
        final Map<String, String> nickNames = new HashMap<>();
        int groupCate;                 // 0 private (joining needs approval), 1 public
        String inviteToken;
        final Map<String, JsonObject> bulletins = new LinkedHashMap<>(); // id -> BulletinItem
        final Map<String, Long> deletedBulletins = new LinkedHashMap<>(); // id -> deletion time
        final Map<String, String[]> meeting = new LinkedHashMap<>(); // code -> {state, mute_state}

        Group(String id) {
            this.id = id;
        }

        boolean meetingRunning() {
            for (String[] s : meeting.values()) {
                if ("ACTIVE".equals(s[0])) {
                    return true;
                }
            }
            return false;
        }

        /** Its meeting has run and no one is in it now (a stand-alone one is then also marked ended). */
        boolean meetingOver() {
            return ended || ran && !meetingRunning();
        }
    }

    /** A team (company) with its departments' members. */
    static final class Team {
        final String id;
        String name;
        String logo;
        final Set<String> members = new LinkedHashSet<>();
        final Map<String, Integer> roles = new HashMap<>(); // code -> 10 owner, 7 admin, 0 member
        final Set<String> inactive = new LinkedHashSet<>();

        Team(String id) {
            this.id = id;
        }
    }

    /** A message waiting in an account's sync queue. */
    static final class Queued {
        final long sequence;
        final JsonObject msg;

        Queued(long sequence, JsonObject msg) {
            this.sequence = sequence;
            this.msg = msg;
        }
    }

    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, IssuedCode> smsCodes = new HashMap<>();      // phone + "#" + type
    final Map<String, IssuedCode> deviceCodes = new HashMap<>();   // account code + "#" + mode
    final Map<String, VerifiedPhone> validateTokens = new HashMap<>();
    final Map<String, String> mails = new HashMap<>();             // e-mail -> last mail text sent to it
    final Map<String, String[]> emailBinds = new HashMap<>();      // token -> {account code, e-mail}
    final Map<String, Invite> invites = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Team> teams = new LinkedHashMap<>();
    final Map<String, List<Queued>> queues = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Map<Long, byte[]>> blocks = new HashMap<>(); // block upload: file id -> start -> bytes
    final List<JsonObject> ratings = new ArrayList<>();
    /** Cloud drives: drive code (group id, or "u" + user code) -> file id -> file (CloudFile keys + url, sender_code). */
    final Map<String, Map<String, JsonObject>> drives = new HashMap<>();
    static final long DRIVE_SPACE = 1L << 30;
    final List<JsonObject> feedbacks = new ArrayList<>();
    final Set<String> allowedWebApps = new LinkedHashSet<>();
    /** The ad service's banner ads (Advertisement keys), in the order published. */
    final List<JsonObject> advertisements = new ArrayList<>();

    // as on a real backend, account codes and ids never come twice, not even from two stand-ins in one JVM (the app
    // keeps what it learnt of an account or group in caches that outlive a sign-out)
    private static final java.util.concurrent.atomic.AtomicLong NEXT_CODE = new java.util.concurrent.atomic.AtomicLong(100001);
    private static final java.util.concurrent.atomic.AtomicLong NEXT_ID = new java.util.concurrent.atomic.AtomicLong(1);
    private long nextSequence = 1;

    // ---- ids and codes

    synchronized String newId(String prefix) {
        return prefix + NEXT_ID.getAndIncrement();
    }

    synchronized String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    synchronized String fourDigits() {
        return String.format(Locale.ROOT, "%04d", random.nextInt(10_000));
    }

    // ---- accounts

    synchronized Account newAccount() {
        Account a = new Account(String.valueOf(NEXT_CODE.getAndIncrement()));
        accounts.put(a.code, a);
        return a;
    }

    synchronized Account byCode(String code) {
        return code == null ? null : accounts.get(code);
    }

    synchronized Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email != null && !a.email.isEmpty() && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    synchronized Account byPhone(String phone) {
        String p = digits(phone);
        for (Account a : accounts.values()) {
            if (a.phone != null && !p.isEmpty() && digits(a.phone).equals(p)) {
                return a;
            }
        }
        return null;
    }

    synchronized Account byUsername(String name) {
        for (Account a : accounts.values()) {
            if (a.username != null && a.username.equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** The account of a login name: type 1 e-mail, 2 phone, 3 user name (0: any). */
    synchronized Account byLogin(int type, String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        switch (type) {
            case 1:
                return byEmail(account);
            case 2:
                return byPhone(account);
            case 3:
                return byUsername(account);
            default:
                Account a = byEmail(account);
                if (a == null) {
                    a = byPhone(account);
                }
                return a != null ? a : byUsername(account);
        }
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    /** Remembers a device the account used (DeviceBean keys). */
    synchronized void seenDevice(Account account, String deviceId) {
        if (deviceId == null || deviceId.isEmpty() || account.devices.containsKey(deviceId)) {
            return;
        }
        JsonObject d = new JsonObject();
        d.addProperty("device_id", deviceId);
        d.addProperty("device_name", "Android");
        d.addProperty("device_os", "Android");
        d.addProperty("location", "");
        d.addProperty("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new java.util.Date()));
        account.devices.put(deviceId, d);
    }

    synchronized Session newSession(Account account, String deviceId) {
        seenDevice(account, deviceId);
        Session s = new Session(newToken(), account.code, deviceId == null ? "" : deviceId);
        sessions.put(s.token, s);
        return s;
    }

    synchronized Account byToken(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s == null ? null : accounts.get(s.code);
    }

    synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Ends the sessions of the account; keepToken's stays. */
    synchronized int endSessions(String code, String keepToken) {
        int n = 0;
        for (Session s : new ArrayList<>(sessions.values())) {
            if (s.code.equals(code) && !s.token.equals(keepToken)) {
                sessions.remove(s.token);
                n++;
            }
        }
        return n;
    }

    /** Makes two accounts friends (each in the other's contact list). */
    synchronized void befriend(Account a, Account b) {
        a.contacts.add(b.code);
        b.contacts.add(a.code);
        a.friendship.putIfAbsent(b.code, 0);
        b.friendship.putIfAbsent(a.code, 0);
        a.contactVersion++;
        b.contactVersion++;
    }

    synchronized void unfriend(Account a, Account b) {
        a.contacts.remove(b.code);
        b.contacts.remove(a.code);
        a.friendship.remove(b.code);
        b.friendship.remove(a.code);
        a.contactVersion++;
        b.contactVersion++;
    }

    /** A user as the viewer sees it: friendship (-1 not a friend) and the viewer's remark. */
    synchronized JsonObject userFor(Account viewer, Account a) {
        JsonObject user = a.user();
        user.addProperty("telephone", a.phone);
        boolean friend = viewer != null && viewer.contacts.contains(a.code);
        user.addProperty("friendship", friend ? viewer.friendship.getOrDefault(a.code, 0) : -1);
        user.addProperty("viewable", 1);
        user.addProperty("is_robot", 0);
        String[] remark = viewer == null ? null : viewer.remarks.get(a.code);
        if (remark != null) {
            user.addProperty("alias", remark[0]);
            user.addProperty("memo_name", remark[0]);
            user.addProperty("memo_phone", remark[1]);
            user.addProperty("contact", remark[1]);
            user.addProperty("description", remark[2]);
        }
        return user;
    }

    /** An invitation as the app's Invite parses it; type 0 friend, 1 company, 2 dept or team join, 3 group join. */
    synchronized JsonObject inviteJson(Invite i) {
        JsonObject json = new JsonObject();
        Account from = accounts.get(i.fromCode);
        Account to = accounts.get(i.toCode);
        json.addProperty("request_id", i.requestId);
        json.addProperty("sender_code", i.fromCode);
        json.addProperty("sender_name", from == null ? "" : from.username);
        json.addProperty("sender_avatar", from == null ? null : from.avatar);
        json.addProperty("receive_code", i.toCode);
        json.addProperty("receive_name", to == null ? "" : to.username);
        json.addProperty("receive_avatar", to == null ? null : to.avatar);
        int type = "friend".equals(i.kind) ? 0 : "company".equals(i.kind) ? 1 : "dept".equals(i.kind) ? 2
                : "join".equals(i.kind) ? 2 : 3;
        json.addProperty("type", type);
        json.addProperty("company_id", i.companyId);
        json.addProperty("dept_id", i.deptId);
        json.addProperty("group_id", i.groupId);
        Group g = i.groupId == null ? null : groups.get(i.groupId);
        json.addProperty("group_name", g == null ? null : g.name);
        json.addProperty("description", i.reason);
        json.addProperty("status", i.state);
        json.addProperty("ctime", i.time);
        return json;
    }

    // ---- messages

    /** Queues a message for each account; returns its sequence. */
    synchronized long enqueue(JsonObject msg, Iterable<String> recipients) {
        long seq = nextSequence++;
        msg.addProperty("synckey", String.valueOf(seq));
        for (String code : recipients) {
            queues.computeIfAbsent(code, k -> new ArrayList<>()).add(new Queued(seq, msg));
        }
        return seq;
    }

    /** The account's messages after the sequence, oldest first, at most limit. */
    synchronized List<Queued> after(String code, long sequence, int limit) {
        List<Queued> list = new ArrayList<>();
        for (Queued q : queues.getOrDefault(code, new ArrayList<>())) {
            if (q.sequence > sequence) {
                list.add(q);
                if (list.size() >= limit) {
                    break;
                }
            }
        }
        return list;
    }

    /** A system notice (cate "noti" / group operations) from the server to these accounts. */
    JsonObject notice(String type, String toCode, Group group, String content) {
        JsonObject msg = new JsonObject();
        msg.addProperty("id", newId("m"));
        msg.addProperty("cate", group != null ? "msg" : "noti");
        msg.addProperty("type", type);
        msg.addProperty("scode", "99");
        msg.addProperty("sname", "system");
        msg.addProperty("rcode", toCode);
        if (group != null) {
            msg.addProperty("gcode", group.id);
            msg.addProperty("gname", group.name);
        }
        long now = System.currentTimeMillis();
        msg.addProperty("time", now);
        msg.addProperty("timeval", String.valueOf(now));
        msg.addProperty("content", content);
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        msg.add("body", body);
        return msg;
    }

    // ---- groups

    synchronized Group newGroup() {
        Group g = new Group(newId("g"));
        groups.put(g.id, g);
        return g;
    }

    /** The group as the app's Group parses it, seen by this account. */
    synchronized JsonObject groupJson(Group g, String viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", g.id);
        json.addProperty("group_name", g.name);
        json.addProperty("avatar", g.avatar);
        json.addProperty("member_count", g.members.size());
        json.addProperty("member_limit", 500);
        json.addProperty("is_group_member", g.members.containsKey(viewer) ? 1 : 0);
        json.addProperty("admin_level", g.members.getOrDefault(viewer, 0));
        json.addProperty("cate_id", g.cateId);
        json.addProperty("message_mode", g.messageMode);
        json.addProperty("group_type", g.type);
        json.addProperty("encrypt_type", g.encrypt);
        json.addProperty("mute_type", g.mute);
        json.addProperty("group_global_config", g.config);
        json.addProperty("create_time", g.createTime);
        json.addProperty("create_code", g.ownerCode);
        Account owner = accounts.get(g.ownerCode);
        json.addProperty("create_name", owner == null ? "" : owner.username);
        json.addProperty("conference", g.meetingRunning() ? g.conference : "");
        json.addProperty("group_cate", g.groupCate);
        json.addProperty("group_attr", g.groupCate);
        json.addProperty("announcement", latestBulletin(g));
        JsonArray members = new JsonArray();
        for (Map.Entry<String, Integer> m : g.members.entrySet()) {
            Account a = accounts.get(m.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("code", m.getKey());
            o.addProperty("username", a == null ? "" : a.username);
            o.addProperty("admin_level", m.getValue());
            members.add(o);
        }
        json.add("members", members);
        // the first members, as the group settings' member row shows them
        JsonArray front = new JsonArray();
        for (int i = 0; i < members.size() && i < 5; i++) {
            JsonObject f = new JsonObject();
            f.add("code", members.get(i).getAsJsonObject().get("code"));
            f.add("user_group_name", members.get(i).getAsJsonObject().get("username"));
            front.add(f);
        }
        json.add("front_user", front);
        return json;
    }

    private static String latestBulletin(Group g) {
        String text = null;
        long newest = -1;
        for (JsonObject b : g.bulletins.values()) {
            if (b.get("updated_at").getAsLong() >= newest) {
                newest = b.get("updated_at").getAsLong();
                text = b.get("content").getAsString();
            }
        }
        return text;
    }

    /** An entry of the group list (GroupList.group_list). */
    synchronized JsonObject groupListEntry(Group g, String viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", g.id);
        json.addProperty("group_name", g.name);
        json.addProperty("avatar", g.avatar);
        json.addProperty("group_type", String.valueOf(g.type));
        json.addProperty("admin_level", g.members.getOrDefault(viewer, 0));
        json.addProperty("message_mode", g.messageMode);
        json.addProperty("mute_type", g.mute);
        json.addProperty("group_encrypt_type", g.encrypt);
        json.addProperty("conference", g.meetingRunning() ? g.conference : "");
        return json;
    }

    synchronized Group meetingById(String id) {
        for (Group g : groups.values()) {
            if (g.standalone && (g.id.equals(id) || id.equals(g.inviteId))
                    || g.ran && (id.equals(g.conference) || g.id.equals(id))) {
                return g;
            }
        }
        return null;
    }

    /** The meeting as the app's ConferencePojo parses it; confState 1 not started, 2 running, 3 over. */
    synchronized JsonObject meetingJson(Group g) {
        JsonObject json = new JsonObject();
        json.addProperty("confId", g.id);
        json.addProperty("confName", g.name);
        Account owner = accounts.get(g.ownerCode);
        json.addProperty("confSponsorCode", g.ownerCode);
        json.addProperty("confSponsorName", owner == null ? "" : owner.username);
        json.addProperty("confHostCode", g.ownerCode);
        json.addProperty("confHostName", owner == null ? "" : owner.username);
        json.addProperty("confInviteId", g.standalone ? g.inviteId : g.conference);
        json.addProperty("confStartTime", g.conferenceStart);
        json.addProperty("confCreateTime", g.createTime);
        json.addProperty("confState", g.meetingOver() ? 3 : g.meetingRunning() ? 2 : 1);
        json.addProperty("conference", g.conference);
        return json;
    }

    // ---- teams

    synchronized Team teamOf(String code) {
        for (Team t : teams.values()) {
            if (t.members.contains(code)) {
                return t;
            }
        }
        return null;
    }

    synchronized Team team(String id) {
        return teams.computeIfAbsent(id, Team::new);
    }
}
