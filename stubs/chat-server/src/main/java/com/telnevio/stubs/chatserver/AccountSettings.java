// Stands in for the chat backend's account settings: the own profile (nick name, phone), the status the user shows
// to friends (presets and own ones), binding / unbinding of the e-mail address and phone, and the devices the
// account logged in from. In memory, computed from the requests.
package com.telnevio.stubs.chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.telnevio.stubs.chatserver.ChatServer.error;
import static com.telnevio.stubs.chatserver.ChatServer.ok;

final class AccountSettings {

    private static final String[] PRESETS = {"Busy", "In a meeting", "On holiday", "Do not disturb"};

    private final ChatStore store;
    private final ChatServer server;

    AccountSettings(ChatStore store, ChatServer server) {
        this.store = store;
        this.server = server;
    }

    void register(Map<String, ChatServer.Api> loginApis, Map<String, ChatServer.Api> openApis) {
        loginApis.put("/api/user/modify", this::modify);
        loginApis.put("/api/user/status/list", (c, me) -> ok(statuses(me)));
        loginApis.put("/api/user/status/current", this::current);
        loginApis.put("/api/user/status/add", this::addStatus);
        loginApis.put("/api/user/status/select", this::selectStatus);
        loginApis.put("/api/user/status/clear", this::clearStatus);
        loginApis.put("/api/user/status/delete", this::deleteStatus);
        loginApis.put("/api/user/bind/email/send", this::sendBindEmail);
        openApis.put("/api/user/bind/email/confirm", this::confirmBindEmail);
        loginApis.put("/api/user/bind/email/unbind", this::unbindEmail);
        loginApis.put("/api/user/bind/phone/unbind", this::unbindPhone);
        loginApis.put("/api/user/device/list", this::devices);
        loginApis.put("/api/user/device/delete", this::deleteDevice);
        loginApis.put("/api/user/device/modify", this::modifyDevice);
    }

    private JsonObject modify(HttpCall call, ChatStore.Account me) {
        String nick = call.field("nick_name").trim();
        String phone = call.field("phone").trim();
        if (nick.isEmpty() && phone.isEmpty()) {
            return error("Nothing to change");
        }
        if (!phone.isEmpty()) {
            ChatStore.Account owner = store.byPhone(phone);
            if (owner != null && owner != me) {
                return error("This phone number is bound to another account");
            }
            me.phone = phone;
        }
        if (!nick.isEmpty()) {
            me.nickName = nick;
            me.username = nick;
        }
        me.contactVersion++;
        return ok("Saved", null);
    }

    // ---- status

    private static JsonObject status(String id, int sequence, int type, String content, boolean selected) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("sequence", sequence);
        s.addProperty("type", type);
        s.addProperty("content", content);
        s.addProperty("is_selected", selected ? 1 : 0);
        return s;
    }

    private List<JsonObject> all(ChatStore.Account me) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < PRESETS.length; i++) {
            String id = String.valueOf(i + 1);
            list.add(status(id, i, 0, PRESETS[i], id.equals(me.selectedStatus)));
        }
        int seq = PRESETS.length;
        for (JsonObject own : me.ownStatuses) {
            String id = own.get("id").getAsString();
            list.add(status(id, seq++, 1, own.get("content").getAsString(), id.equals(me.selectedStatus)));
        }
        return list;
    }

    private JsonArray statuses(ChatStore.Account me) {
        JsonArray list = new JsonArray();
        all(me).forEach(list::add);
        return list;
    }

    private JsonObject current(HttpCall call, ChatStore.Account me) {
        for (JsonObject s : all(me)) {
            if (s.get("is_selected").getAsInt() == 1) {
                return ok(s);
            }
        }
        return ok(null);
    }

    private JsonObject addStatus(HttpCall call, ChatStore.Account me) {
        String content = call.field("content").trim();
        if (content.isEmpty() || content.length() > 20) {
            return error(content.isEmpty() ? "Please enter a status" : "A status has at most 20 characters");
        }
        for (JsonObject s : all(me)) {
            if (s.get("content").getAsString().equals(content)) {
                return error("This status already exists");
            }
        }
        JsonObject own = new JsonObject();
        own.addProperty("id", store.newId("s"));
        own.addProperty("content", content);
        me.ownStatuses.add(own);
        List<JsonObject> list = all(me);
        return ok(list.get(list.size() - 1));
    }

    private JsonObject selectStatus(HttpCall call, ChatStore.Account me) {
        JsonObject match = null;
        for (JsonObject s : all(me)) {
            if (s.get("content").getAsString().equals(call.field("content"))) {
                match = s;
                break;
            }
        }
        if (match == null) {
            for (JsonObject s : all(me)) {
                if (s.get("id").getAsString().equals(call.field("id"))) {
                    match = s;
                }
            }
        }
        if (match == null) {
            return error("This status does not exist");
        }
        me.selectedStatus = match.get("id").getAsString();
        me.onlineStatus = match.get("content").getAsString();
        match.addProperty("is_selected", 1);
        return ok(match);
    }

    private JsonObject clearStatus(HttpCall call, ChatStore.Account me) {
        me.selectedStatus = "";
        me.onlineStatus = "";
        return ok(null);
    }

    private JsonObject deleteStatus(HttpCall call, ChatStore.Account me) {
        String id = call.field("id");
        for (JsonObject own : me.ownStatuses) {
            if (own.get("id").getAsString().equals(id)) {
                me.ownStatuses.remove(own);
                if (id.equals(me.selectedStatus)) {
                    me.selectedStatus = "";
                    me.onlineStatus = "";
                }
                return ok(null);
            }
        }
        return error("Only your own statuses can be deleted");
    }

    // ---- bound e-mail / phone

    private JsonObject sendBindEmail(HttpCall call, ChatStore.Account me) {
        String email = call.field("email").trim().toLowerCase(Locale.ROOT);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error("Please enter a valid e-mail address");
        }
        ChatStore.Account owner = store.byEmail(email);
        if (owner != null && owner != me) {
            return error("This e-mail address is bound to another account");
        }
        String token = store.newToken();
        store.emailBinds.put(token, new String[]{me.code, email});
        store.mails.put(email, "Open to bind your e-mail address: " + server.baseUrl(call) + "api/user/bind/email/confirm?token=" + token);
        return ok("A verification link was sent to " + email, null);
    }

    /** The link of the verification mail: binds the e-mail address. */
    private JsonObject confirmBindEmail(HttpCall call, ChatStore.Account ignored) {
        String token = call.query.containsKey("token") ? call.query.get("token") : call.field("token");
        String[] bind = store.emailBinds.remove(token);
        ChatStore.Account a = bind == null ? null : store.byCode(bind[0]);
        if (a == null) {
            return error("This link has expired");
        }
        ChatStore.Account owner = store.byEmail(bind[1]);
        if (owner != null && owner != a) {
            return error("This e-mail address is bound to another account");
        }
        a.email = bind[1];
        return ok("Your e-mail address is bound", null);
    }

    private JsonObject unbindEmail(HttpCall call, ChatStore.Account me) {
        if (me.phone == null || me.phone.isEmpty()) {
            return error("Bind a phone first, or the account could not log in");
        }
        me.email = "";
        return ok(null);
    }

    private JsonObject unbindPhone(HttpCall call, ChatStore.Account me) {
        if (me.email == null || me.email.isEmpty()) {
            return error("Bind an e-mail address first, or the account could not log in");
        }
        me.phone = "";
        return ok(null);
    }

    // ---- devices

    private JsonObject devices(HttpCall call, ChatStore.Account me) {
        JsonArray list = new JsonArray();
        me.devices.values().forEach(list::add);
        return ok(list);
    }

    private JsonObject deleteDevice(HttpCall call, ChatStore.Account me) {
        String deviceId = call.field("device_id");
        ChatStore.Session current = store.session(call.header("token"));
        if (current != null && deviceId.equals(current.deviceId)) {
            return error("This is the device you are using");
        }
        if (me.devices.remove(deviceId) == null) {
            return error("Unknown device");
        }
        me.trustedDevices.remove(deviceId);
        me.pushTokens.remove(deviceId);
        for (ChatStore.Session s : new ArrayList<>(store.sessions.values())) {
            if (s.code.equals(me.code) && s.deviceId.equals(deviceId)) {
                store.sessions.remove(s.token);
            }
        }
        return ok("Removed", null);
    }

    private JsonObject modifyDevice(HttpCall call, ChatStore.Account me) {
        JsonObject device = me.devices.get(call.field("device_id"));
        String name = call.field("device_name").trim();
        if (device == null || name.isEmpty()) {
            return error(device == null ? "Unknown device" : "Please enter a name");
        }
        device.addProperty("device_name", name);
        return ok(null);
    }
}
