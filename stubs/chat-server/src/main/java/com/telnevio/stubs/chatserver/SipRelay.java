// Stands in for the chat app's SIP server (registrar, proxy and meeting bridge), over plain HTTP: the stand-in SIP core
// of each app registers its account here (the session token as password) and the relay carries what one core sends
// to another: MESSAGEs (chat messages, read receipts; to a group: to its members) and call signalling (invite,
// ringing, accept, decline, cancel, bye, pause, resume, update). Each core fetches its events by long poll. A call to a
// group meeting ("conf-<group id>") is answered by the relay itself as the meeting's bridge; no media flows. The
// server's meeting state notices reach the members' registered cores as MESSAGEs too.
package com.telnevio.stubs.chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

final class SipRelay {

    /** A registration that has not polled for this long is gone (a core polls at least every 20 s). */
    private static final long LIVE_MS = TimeUnit.SECONDS.toMillis(45);
    private static final long MAX_WAIT_MS = TimeUnit.SECONDS.toMillis(20);
    private static final int MAX_OFFLINE = 500;
    private static final Set<String> CALL_KINDS = Set.of("ringing", "accept", "decline", "cancel", "bye", "pause",
            "resume", "update");

    /** One registered core: its account, when it last polled, and the events waiting for it. */
    private static final class Registration {
        final String id;
        final String user;
        final String instance;
        long lastSeen = System.currentTimeMillis();
        int polling;
        final List<JsonObject> queue = new ArrayList<>();

        Registration(String id, String user, String instance) {
            this.id = id;
            this.user = user;
            this.instance = instance;
        }

        boolean live(long now) {
            return polling > 0 || now - lastSeen < LIVE_MS;
        }
    }

    /** A call between two registrations (callee's fixed once one of its cores accepts), or to the meeting bridge. */
    private static final class Call {
        final String id;
        final String caller;
        final String callerReg;
        final String callee;
        String calleeReg;
        final boolean bridge;

        Call(String id, String caller, String callerReg, String callee, boolean bridge) {
            this.id = id;
            this.caller = caller;
            this.callerReg = callerReg;
            this.callee = callee;
            this.bridge = bridge;
        }
    }

    private final ChatStore store;
    private final Map<String, Registration> registrations = new LinkedHashMap<>();
    /** MESSAGEs for accounts that have no registration, handed to the next one. */
    private final Map<String, List<JsonObject>> offline = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private long nextSeq = 1;

    SipRelay(ChatStore store) {
        this.store = store;
    }

    /** Adds the relay's paths (POST, form fields; GET query works as well). */
    void register(Map<String, ChatServer.Api> apis) {
        apis.put("/api/sip/register", (c, me) -> locked(() -> register(c)));
        apis.put("/api/sip/unregister", (c, me) -> locked(() -> unregister(c)));
        apis.put("/api/sip/poll", (c, me) -> locked(() -> poll(c)));
        apis.put("/api/sip/message", (c, me) -> locked(() -> message(c)));
        apis.put("/api/sip/invite", (c, me) -> locked(() -> invite(c)));
        for (String kind : CALL_KINDS) {
            apis.put("/api/sip/" + kind, (c, me) -> locked(() -> callEvent(c, kind)));
        }
    }

    private interface Body {
        JsonObject run() throws InterruptedException;
    }

    /** Runs under the store's lock (the one the server's dispatch holds), which a poll releases while it waits. */
    private JsonObject locked(Body body) {
        synchronized (store) {
            try {
                return body.run();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return ChatServer.envelope(ChatServer.STATUS_ERROR, "Interrupted", null, 503);
            }
        }
    }

    private static String param(HttpCall call, String name) {
        String v = call.field(name);
        if (v.isEmpty()) {
            String q = call.query.get(name);
            v = q == null ? "" : q;
        }
        return v.trim();
    }

    private static JsonObject fail(int code, String msg) {
        return ChatServer.envelope(ChatServer.STATUS_ERROR, msg, null, code);
    }

    // ---- registrations

    private JsonObject register(HttpCall call) {
        purge();
        String user = param(call, "user");
        String password = param(call, "password");
        ChatStore.Account account = store.byCode(user);
        if (account == null) {
            return fail(404, "Unknown SIP user");
        }
        ChatStore.Session session = store.session(password);
        boolean tokenOk = session != null && user.equals(session.code);
        boolean passwordOk = !password.isEmpty() && password.equals(account.password);
        if (!tokenOk && !passwordOk) {
            return fail(401, "Unauthorized");
        }
        if ("0".equals(param(call, "expires"))) {
            Registration gone = registrations.get(param(call, "reg"));
            if (gone != null && gone.user.equals(user)) {
                drop(gone);
            }
            return ChatServer.ok(ChatServer.map("user", user, "reg", ""));
        }
        Registration reg = registrations.get(param(call, "reg"));
        if (reg == null || !reg.user.equals(user)) {
            String instance = param(call, "instance");
            // a core that registers again under a new id replaces its old registration
            for (Registration old : new ArrayList<>(registrations.values())) {
                if (!instance.isEmpty() && instance.equals(old.instance)) {
                    drop(old);
                }
            }
            reg = new Registration(store.newId("reg"), user, instance);
            registrations.put(reg.id, reg);
            List<JsonObject> waiting = offline.remove(user);
            if (waiting != null) {
                reg.queue.addAll(waiting);
            }
        }
        reg.lastSeen = System.currentTimeMillis();
        store.notifyAll();
        return ChatServer.ok(ChatServer.map("user", user, "reg", reg.id));
    }

    private JsonObject unregister(HttpCall call) {
        Registration reg = registrations.get(param(call, "reg"));
        if (reg != null) {
            drop(reg);
        }
        return ChatServer.ok(null);
    }

    /** Forgets a registration: its waiting MESSAGEs go back to the account, its calls end at the other side. */
    private void drop(Registration reg) {
        registrations.remove(reg.id);
        for (JsonObject e : reg.queue) {
            if ("message".equals(e.get("kind").getAsString())) {
                keepOffline(reg.user, e);
            }
        }
        reg.queue.clear();
        for (Iterator<Call> it = calls.values().iterator(); it.hasNext(); ) {
            Call c = it.next();
            if (reg.id.equals(c.callerReg)) {
                it.remove();
                if (!c.bridge) {
                    String kind = c.calleeReg == null ? "cancel" : "bye";
                    deliverToCallee(c, event(kind, c.caller, c.callee, c.id));
                }
            } else if (reg.id.equals(c.calleeReg)) {
                it.remove();
                enqueue(registrations.get(c.callerReg), event("bye", c.callee, c.caller, c.id));
            }
        }
        store.notifyAll();
    }

    /** Drops the registrations that stopped polling. */
    private void purge() {
        long now = System.currentTimeMillis();
        for (Registration reg : new ArrayList<>(registrations.values())) {
            if (!reg.live(now)) {
                drop(reg);
            }
        }
    }

    private List<Registration> liveRegistrations(String user) {
        List<Registration> list = new ArrayList<>();
        for (Registration reg : registrations.values()) {
            if (reg.user.equals(user)) {
                list.add(reg);
            }
        }
        return list;
    }

    private Registration sender(HttpCall call) {
        purge();
        Registration reg = registrations.get(param(call, "reg"));
        if (reg != null) {
            reg.lastSeen = System.currentTimeMillis();
        }
        return reg;
    }

    // ---- events

    private JsonObject event(String kind, String from, String to, String callId) {
        JsonObject e = new JsonObject();
        e.addProperty("kind", kind);
        e.addProperty("from", from);
        e.addProperty("to", to);
        if (callId != null) {
            e.addProperty("call_id", callId);
        }
        e.addProperty("time", System.currentTimeMillis());
        return e;
    }

    private void enqueue(Registration reg, JsonObject event) {
        if (reg == null) {
            return;
        }
        JsonObject e = event.deepCopy();
        e.addProperty("seq", nextSeq++);
        reg.queue.add(e);
        store.notifyAll();
    }

    private void keepOffline(String user, JsonObject event) {
        List<JsonObject> list = offline.computeIfAbsent(user, k -> new ArrayList<>());
        list.add(event);
        if (list.size() > MAX_OFFLINE) {
            list.remove(0);
        }
    }

    /** The events waiting for the registration after the sequence "after" (those up to it are acknowledged). */
    private JsonObject poll(HttpCall call) throws InterruptedException {
        Registration reg = sender(call);
        if (reg == null) {
            return fail(401, "Not registered");
        }
        long after;
        try {
            after = Long.parseLong(param(call, "after"));
        } catch (NumberFormatException e) {
            after = 0;
        }
        long wait;
        try {
            wait = Math.min(MAX_WAIT_MS, TimeUnit.SECONDS.toMillis(Long.parseLong(param(call, "wait"))));
        } catch (NumberFormatException e) {
            wait = 0;
        }
        final long acked = after;
        reg.queue.removeIf(e -> e.get("seq").getAsLong() <= acked);
        long deadline = System.currentTimeMillis() + wait;
        reg.polling++;
        try {
            while (reg.queue.isEmpty() && registrations.get(reg.id) == reg) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                store.wait(left);
            }
        } finally {
            reg.polling--;
            reg.lastSeen = System.currentTimeMillis();
        }
        if (registrations.get(reg.id) != reg) {
            return fail(401, "Not registered");
        }
        JsonArray events = new JsonArray();
        for (JsonObject e : reg.queue) {
            events.add(e);
        }
        JsonObject payload = new JsonObject();
        payload.add("events", events);
        return ChatServer.ok(payload);
    }

    /** A MESSAGE to an account (all its registered cores, or kept until it registers) or to a group's members. */
    private JsonObject message(HttpCall call) {
        Registration from = sender(call);
        if (from == null) {
            return fail(401, "Not registered");
        }
        String to = param(call, "to");
        List<String> recipients = new ArrayList<>();
        ChatStore.Group group = store.groups.get(to);
        if (group != null) {
            if (!group.members.containsKey(from.user)) {
                return fail(403, "Not a member of the group");
            }
            for (String member : group.members.keySet()) {
                if (!member.equals(from.user)) {
                    recipients.add(member);
                }
            }
        } else if (store.byCode(to) != null) {
            recipients.add(to);
        } else {
            return fail(404, "Not found");
        }
        JsonObject e = event("message", from.user, to, null);
        e.addProperty("id", param(call, "id"));
        e.addProperty("body", call.field("body"));
        e.addProperty("content_type", param(call, "content_type").isEmpty() ? "text/plain" : param(call, "content_type"));
        e.add("headers", headers(call));
        int delivered = 0;
        int stored = 0;
        for (String user : recipients) {
            List<Registration> regs = liveRegistrations(user);
            regs.remove(from);
            if (!regs.isEmpty()) {
                for (Registration reg : regs) {
                    enqueue(reg, e);
                }
                delivered++;
            } else if (!user.equals(from.user)) {
                JsonObject kept = e.deepCopy();
                kept.addProperty("seq", nextSeq++);
                keepOffline(user, kept);
                stored++;
            }
        }
        return ChatServer.ok(ChatServer.map("delivered", String.valueOf(delivered), "stored", String.valueOf(stored)));
    }

    /**
     * A server notice (ChatMsg JSON) to the registered cores of these accounts, as a MESSAGE from its sender; returns
     * how many of the accounts had a core to take it.
     */
    int notice(JsonObject msg, Iterable<String> users) {
        String to = msg.has("gcode") ? msg.get("gcode").getAsString() : msg.get("rcode").getAsString();
        JsonObject e = event("message", msg.get("scode").getAsString(), to, null);
        e.addProperty("id", msg.get("id").getAsString());
        e.addProperty("body", msg.toString());
        e.addProperty("content_type", "text/plain");
        e.add("headers", new JsonObject());
        int reached = 0;
        for (String user : users) {
            List<Registration> regs = liveRegistrations(user);
            for (Registration reg : regs) {
                enqueue(reg, e);
            }
            reached += regs.isEmpty() ? 0 : 1;
        }
        return reached;
    }

    private static JsonObject headers(HttpCall call) {
        String raw = call.field("headers");
        if (raw.isEmpty()) {
            return new JsonObject();
        }
        return JsonParser.parseString(raw).getAsJsonObject();
    }

    /** The group whose meeting a SIP user "conf-<group id>" names, or null. */
    private ChatStore.Group meeting(String user) {
        if (!user.startsWith("conf-")) {
            return null;
        }
        ChatStore.Group g = store.groups.get(user.substring(5));
        if (g != null) {
            return g;
        }
        for (ChatStore.Group other : store.groups.values()) {
            if (user.equals(other.conference)) {
                return other;
            }
        }
        return null;
    }

    private JsonObject invite(HttpCall call) {
        Registration from = sender(call);
        if (from == null) {
            return fail(401, "Not registered");
        }
        String to = param(call, "to");
        String callId = param(call, "call_id");
        if (callId.isEmpty() || calls.containsKey(callId)) {
            return fail(400, "Bad call id");
        }
        ChatStore.Group meeting = meeting(to);
        if (meeting != null) {
            if (!meeting.members.containsKey(from.user) && !meeting.meeting.containsKey(from.user)) {
                return fail(403, "Not a member of the meeting");
            }
            calls.put(callId, new Call(callId, from.user, from.id, to, true));
            // the bridge answers at once
            JsonObject accept = event("accept", to, from.user, callId);
            accept.addProperty("video", false);
            enqueue(from, accept);
            return ChatServer.ok(ChatServer.map("call_id", callId, "bridge", "true"));
        }
        if (store.byCode(to) == null) {
            return fail(404, "Not found");
        }
        List<Registration> regs = liveRegistrations(to);
        regs.remove(from);
        if (regs.isEmpty()) {
            return fail(404, "Not registered");
        }
        calls.put(callId, new Call(callId, from.user, from.id, to, false));
        JsonObject e = event("invite", from.user, to, callId);
        e.addProperty("video", Boolean.parseBoolean(param(call, "video")));
        e.addProperty("display", param(call, "display"));
        e.add("headers", headers(call));
        for (Registration reg : regs) {
            enqueue(reg, e);
        }
        return ChatServer.ok(ChatServer.map("call_id", callId, "ringing", String.valueOf(regs.size())));
    }

    private void deliverToCallee(Call c, JsonObject e) {
        if (c.calleeReg != null) {
            enqueue(registrations.get(c.calleeReg), e);
        } else {
            for (Registration reg : liveRegistrations(c.callee)) {
                if (!reg.id.equals(c.callerReg)) {
                    enqueue(reg, e);
                }
            }
        }
    }

    /** ringing, accept, decline, cancel, bye, pause, resume, update: to the other side of the call. */
    private JsonObject callEvent(HttpCall call, String kind) {
        Registration from = sender(call);
        if (from == null) {
            return fail(401, "Not registered");
        }
        Call c = calls.get(param(call, "call_id"));
        if (c == null) {
            return fail(481, "Call does not exist");
        }
        boolean fromCaller = from.id.equals(c.callerReg);
        boolean fromCallee = !fromCaller && from.user.equals(c.callee)
                && (c.calleeReg == null || from.id.equals(c.calleeReg));
        if (!fromCaller && !fromCallee) {
            return fail(481, "Call does not exist");
        }
        boolean ends = kind.equals("bye") || kind.equals("cancel") || kind.equals("decline");
        if (c.bridge) {
            if (ends) {
                calls.remove(c.id);
            }
            return ChatServer.ok(null);
        }
        JsonObject e = event(kind, fromCaller ? c.caller : c.callee, fromCaller ? c.callee : c.caller, c.id);
        if (!param(call, "video").isEmpty()) {
            e.addProperty("video", Boolean.parseBoolean(param(call, "video")));
        }
        if (!param(call, "reason").isEmpty()) {
            e.addProperty("reason", param(call, "reason"));
        }
        if (fromCaller) {
            if (kind.equals("accept") || kind.equals("ringing") || kind.equals("decline")) {
                return fail(400, "Not the callee");
            }
            deliverToCallee(c, e);
        } else {
            if (kind.equals("accept") || (kind.equals("decline") && c.calleeReg == null)) {
                if (c.calleeReg != null) {
                    return fail(481, "Call already answered");
                }
                c.calleeReg = from.id;
                // the callee's other cores stop ringing
                JsonObject elsewhere = event("cancel", c.caller, c.callee, c.id);
                elsewhere.addProperty("body", kind.equals("accept") ? "Call completed elsewhere" : "Declined elsewhere");
                for (Registration reg : liveRegistrations(c.callee)) {
                    if (reg != from && !reg.id.equals(c.callerReg)) {
                        enqueue(reg, elsewhere);
                    }
                }
            } else if (kind.equals("cancel")) {
                return fail(400, "Not the caller");
            }
            Registration caller = registrations.get(c.callerReg);
            if (caller == null) {
                calls.remove(c.id);
                return fail(404, "Caller gone");
            }
            enqueue(caller, e);
        }
        if (ends) {
            calls.remove(c.id);
        }
        return ChatServer.ok(null);
    }
}
