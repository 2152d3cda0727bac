// Stands in for the chat app's backend (main, file, cloud, web and stat servers in one): serves every /api/... path
// the app's Retrofit service calls, with the envelope {status, msg, payload, status_code}, in memory, on 127.0.0.1.
// Every answer is computed from the requests: a registration or login makes/finds an account, initApp names this
// server for each server kind, sent messages wait in each recipient's queue that sync pages by sequence.
package com.telnevio.stubs.chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ChatServer {

    interface Api {
        JsonObject handle(HttpCall call, ChatStore.Account me) throws IOException;
    }

    static final int STATUS_OK = 0;
    static final int STATUS_ERROR = 1;
    /** status_code of an answer to a request without a valid session: the app asks to log in again. */
    static final int CODE_LOGIN_EXPIRED = 401;
    static final int CODE_VERIFY_DEVICE = 1001;
    static final int CODE_RESTORE_DATA = 1002;
    private static final long TEN_MINUTES = TimeUnit.MINUTES.toMillis(10);

    private final int requestedPort;
    private final ChatStore store = new ChatStore();
    private final Organisation organisation = new Organisation(store, this);
    private final SipRelay relay = new SipRelay(store);
    private final Map<String, Api> openApis = new HashMap<>();
    private final Map<String, Api> loginApis = new HashMap<>();
    /** The app version each device sent to initApp: device id -> version name. */
    private final Map<String, String> appVersions = new HashMap<>();
    /** The lowest app version this server accepts; an older one is told to update (force_update 1). */
    private String lowestVersion = "";
    private HttpServer server;
    private ExecutorService executor;

    public ChatServer(int port) {
        this.requestedPort = port;
        // app start-up and server config
        openApis.put("/api/app/init", this::initApp);
        openApis.put("/api/app/config", this::initApp);
        // account
        openApis.put("/api/user/login", this::login);
        openApis.put("/api/user/register", this::registerEmail);
        openApis.put("/api/user/register/phone", this::registerPhone);
        openApis.put("/api/user/register/account", this::registerAccount);
        openApis.put("/api/user/sms/send", this::sendSms);
        openApis.put("/api/user/sms/verify", this::verifySms);
        openApis.put("/api/user/account/check", this::checkAccount);
        openApis.put("/api/user/invite_code/verify", this::verifyInviteCode);
        openApis.put("/api/user/device/send_code", this::sendDeviceCode);
        openApis.put("/api/user/device/verify", this::verifyDeviceCode);
        openApis.put("/api/user/password/reset", this::resetPassword);
        openApis.put("/api/user/password/reset_phone", this::resetPasswordByPhone);
        openApis.put("/api/user/customer_service", this::customerService);
        openApis.put("/api/push/unregister", this::pushUnregister);
        openApis.put("/api/user/logout", this::logout);
        loginApis.put("/api/app/channel", (c, me) -> ok(null));
        loginApis.put("/api/app/feedback", this::feedback);
        loginApis.put("/api/app/webapp/auth", this::webAppAuth);
        loginApis.put("/api/user/vpn/state", (c, me) -> ok(map("state", me.vpnState)));
        loginApis.put("/api/user/password/change", this::changePassword);
        loginApis.put("/api/user/avatar", this::uploadAvatar);
        loginApis.put("/api/user/avatar/member", this::uploadMemberAvatar);
        loginApis.put("/api/user/peer_config", (c, me) -> { me.peerConfig = intField(c, "config"); return ok(null); });
        loginApis.put("/api/user/stop_push", (c, me) -> { me.stopPush = intField(c, "state"); return ok(null); });
        loginApis.put("/api/user/encrypt", this::setEncrypt);
        loginApis.put("/api/user/info", this::userInfo);
        new AccountSettings(store, this).register(loginApis, openApis);
        loginApis.put("/api/user/logout_other", (c, me) -> ok(map("count",
                String.valueOf(store.endSessions(me.code, c.header("token"))))));
        loginApis.put("/api/push/register", this::pushRegister);
        // sync and messages
        loginApis.put("/api/sync/get_data", this::getData);
        loginApis.put("/api/msg/send", this::sendMessage);
        // friends, invitations, search
        loginApis.put("/api/friend/add", this::addFriend);
        loginApis.put("/api/friend/apply", this::applyFriend);
        loginApis.put("/api/friend/accept", this::acceptInvite);
        loginApis.put("/api/friend/remark", this::saveRemark);
        loginApis.put("/api/friend/list", this::friendList);
        loginApis.put("/api/friend/delete", this::deleteFriend);
        loginApis.put("/api/friend/friendship", this::setFriendship);
        loginApis.put("/api/invite/list", this::inviteList);
        loginApis.put("/api/invite/refuse", this::refuseInvite);
        loginApis.put("/api/invite/contact", this::inviteContact);
        loginApis.put("/api/contact/relation", this::contactRelation);
        loginApis.put("/api/invite/accept", this::acceptInvite);
        loginApis.put("/api/invite/join/accept", this::acceptInvite);
        loginApis.put("/api/invite/dept/accept", this::acceptInvite);
        loginApis.put("/api/invite/company/accept", this::acceptInvite);
        loginApis.put("/api/invite/company/accept_invite", this::acceptCompanyInvite);
        loginApis.put("/api/invite/new_user", this::inviteNewUser);
        loginApis.put("/api/search/more", this::searchMore);
        // groups
        loginApis.put("/api/group/create", this::createGroup);
        loginApis.put("/api/group/info", this::groupInfo);
        loginApis.put("/api/group/list", this::groupList);
        loginApis.put("/api/group/join", this::joinGroup);
        loginApis.put("/api/group/invite/accept", this::acceptGroupInvite);
        loginApis.put("/api/group/quit", this::quitGroup);
        loginApis.put("/api/group/dismiss", this::dismissGroup);
        loginApis.put("/api/group/member/remove", this::removeMember);
        loginApis.put("/api/group/member/update", this::addMembers);
        loginApis.put("/api/group/name", this::groupName);
        loginApis.put("/api/group/admins", this::groupAdmins);
        loginApis.put("/api/group/admin_level", this::adminLevel);
        loginApis.put("/api/group/mute", this::groupMute);
        loginApis.put("/api/group/message_mode", this::messageMode);
        loginApis.put("/api/group/config", this::groupConfig);
        loginApis.put("/api/group/avatar", this::groupAvatar);
        loginApis.put("/api/group/member/list", this::groupMembers);
        loginApis.put("/api/group/category/list", this::categoryList);
        loginApis.put("/api/group/category/create", this::createCategory);
        loginApis.put("/api/group/category/rename", this::renameCategory);
        loginApis.put("/api/group/category/remove", this::removeCategory);
        loginApis.put("/api/group/category/add_groups", this::fileGroups);
        loginApis.put("/api/group/category/remove_groups", this::unfileGroups);
        loginApis.put("/api/group/cate", this::setGroupCate);
        loginApis.put("/api/group/public/search", this::searchPublicGroups);
        loginApis.put("/api/group/popular_app", this::popularGroupApp);
        loginApis.put("/api/group/bulletin/list", this::bulletinList);
        loginApis.put("/api/group/bulletin/create", this::createBulletin);
        loginApis.put("/api/group/bulletin/edit", this::editBulletin);
        loginApis.put("/api/group/bulletin/delete", this::deleteBulletin);
        loginApis.put("/api/group/invite_url", this::groupInviteUrl);
        loginApis.put("/api/group/invite_url/reset", this::resetGroupInviteUrl);
        loginApis.put("/api/group/join_by_token", this::joinGroupByToken);
        loginApis.put("/api/group/join_request", this::requestJoinGroup);
        loginApis.put("/api/group/conference/state", this::conferenceState);
        loginApis.put("/api/group/conference/start", this::startConference);
        loginApis.put("/api/group/conference/invite", this::inviteConference);
        loginApis.put("/api/group/conference/member_state", this::memberConferenceState);
        loginApis.put("/api/group/conference/list", this::listConferences);
        // stand-alone meetings (meeting home)
        loginApis.put("/api/meeting/create", this::createMeeting);
        loginApis.put("/api/meeting/info", this::meetingInfo);
        loginApis.put("/api/meeting/join", this::joinMeeting);
        loginApis.put("/api/meeting/list", this::listMeetings);
        // teams
        loginApis.put("/api/dept/check_email", this::checkEmail);
        loginApis.put("/api/dept/logo", this::deptLogo);
        loginApis.put("/api/dept/quit", this::quitDept);
        loginApis.put("/api/dept/member/remove", this::removeDeptMember);
        loginApis.put("/api/dept/member/reinvite", this::reinviteDeptMember);
        loginApis.put("/api/dept/member/reactivate", this::reactivateDeptMember);
        loginApis.put("/api/dept/list", this::teamList);
        // cloud drive
        loginApis.put("/api/cloud/file/list", this::cloudList);
        loginApis.put("/api/cloud/info", this::cloudInfo);
        loginApis.put("/api/cloud/file/delete", this::cloudDelete);
        loginApis.put("/api/cloud/file/rename", this::cloudRename);
        loginApis.put("/api/cloud/file/add", this::cloudAdd);
        loginApis.put("/api/cloud/file/save", this::cloudSave);
        loginApis.put("/api/cloud/file/url", this::cloudUrl);
        // files
        loginApis.put("/api/file/upload", this::uploadFile);
        loginApis.put("/api/complain/submit", this::complain);
        loginApis.put("/api/file/block_upload", this::blockUpload);
        loginApis.put("/api/file/id_map", this::fileIdMap);
        loginApis.put("/api/file/download_info", this::downloadInfo);
        // calls, speech to text
        loginApis.put("/api/call/rating", this::callRating);
        loginApis.put("/api/recognize/upload", this::recognizeUpload);
        loginApis.put("/api/recognize/answer", this::recognizeAnswer);
        // SIP relay for the stand-in SIP core (SipRelay): registration, MESSAGEs and call signalling, fetched by long poll
        relay.register(openApis);
        // workbench: web apps, channels, calendar
        new Workbench(store, this).register(loginApis);
        // teams and their departments
        organisation.register(loginApis);
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "chat-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL of this server, as initApp names it for every server kind. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("chat server on 127.0.0.1:" + server.getPort());
    }

    // ---- Java API for the start command and tests ----

    /** The SMS code last sent to this phone (any type), or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            String best = null;
            long bestExpires = -1;
            for (Map.Entry<String, ChatStore.IssuedCode> e : store.smsCodes.entrySet()) {
                if (e.getKey().startsWith(ChatStore.digits(phone) + "#") && e.getValue().expires > bestExpires) {
                    best = e.getValue().code;
                    bestExpires = e.getValue().expires;
                }
            }
            return best;
        }
    }

    /** The last mail this server "sent" to the address (password reset), or null. */
    public String lastMail(String email) {
        synchronized (store) {
            return store.mails.get(email == null ? "" : email.toLowerCase(Locale.ROOT));
        }
    }

    /** Makes an account: type 1 e-mail, 2 phone, 3 user name; returns its code. */
    public String createAccount(int type, String account, String password, String username) {
        synchronized (store) {
            ChatStore.Account a = store.newAccount();
            a.username = username;
            setLogin(a, type, account);
            a.password = password;
            return a.code;
        }
    }

    /** The lowest app version accepted: the data sync of a device that sent an older one to initApp asks it to update. */
    public void setLowestVersion(String version) {
        synchronized (store) {
            lowestVersion = version;
        }
    }

    /** A login of this account from an unknown device must then pass the device check (it trusts none). */
    public void forgetDevices(String code) {
        synchronized (store) {
            ChatStore.Account a = store.byCode(code);
            if (a != null) {
                a.trustedDevices.clear();
            }
        }
    }

    /** Ends every session: the next call of each logged-in app answers login-expired. */
    public void expireAll() {
        synchronized (store) {
            store.sessions.clear();
        }
    }

    /** Puts a message (ChatMsg JSON) into the queues of its recipients, as a sender would; returns its sequence. */
    public long deliver(String messageJson) {
        JsonObject msg = JsonParser.parseString(messageJson).getAsJsonObject();
        synchronized (store) {
            return store.enqueue(msg, recipients(msg, null));
        }
    }

    /** The messages queued for an account (ChatMsg JSON), oldest first. */
    public List<String> queuedMessages(String code) {
        List<String> list = new ArrayList<>();
        synchronized (store) {
            for (ChatStore.Queued q : store.after(code, 0, Integer.MAX_VALUE)) {
                list.add(q.msg.toString());
            }
        }
        return list;
    }

    /** Push registrations of the account: device id -> "type:token". */
    public Map<String, String> pushTokens(String code) {
        synchronized (store) {
            ChatStore.Account a = store.byCode(code);
            return a == null ? new HashMap<>() : new LinkedHashMap<>(a.pushTokens);
        }
    }

    /** Call ratings received, as JSON. */
    public List<String> callRatings() {
        List<String> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject o : store.ratings) {
                list.add(o.toString());
            }
        }
        return list;
    }

    /** Makes two accounts friends (each in the other's contact list). */
    public void befriend(String code, String otherCode) {
        synchronized (store) {
            store.befriend(store.byCode(code), store.byCode(otherCode));
        }
    }

    /** Makes a group owned by the first account with the other accounts as plain members; returns its id. */
    public String createGroup(String ownerCode, String name, String... memberCodes) {
        synchronized (store) {
            ChatStore.Group g = store.newGroup();
            g.name = name;
            g.type = 1;
            g.ownerCode = ownerCode;
            g.conference = "conf-" + g.id;
            g.members.put(ownerCode, 10);
            for (String code : memberCodes) {
                g.members.putIfAbsent(code, 0);
            }
            return g.id;
        }
    }

    /** Makes the group public (found by the public group search, joined without approval). */
    public void makePublic(String groupId) {
        synchronized (store) {
            store.groups.get(groupId).groupCate = 1;
        }
    }

    /** The id of a group with this name, or null. */
    public String groupNamed(String name) {
        synchronized (store) {
            for (ChatStore.Group g : store.groups.values()) {
                if (g.name != null && g.name.equals(name)) {
                    return g.id;
                }
            }
            return null;
        }
    }

    /** The group's members: code -> level (10 owner, 5 admin, 0 member); empty when there is no such group. */
    public Map<String, Integer> groupMembers(String groupId) {
        synchronized (store) {
            ChatStore.Group g = store.groups.get(groupId);
            return g == null ? new LinkedHashMap<>() : new LinkedHashMap<>(g.members);
        }
    }

    /** Complaints received (code, type, target_id, content, files), as JSON. */
    public List<String> complaints() {
        List<String> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject o : store.feedbacks) {
                if (o.has("target_id")) {
                    list.add(o.toString());
                }
            }
        }
        return list;
    }

    /** Publishes a banner ad on the ad service: its image, title and the link a tap opens. */
    public void publishAdvertisement(String id, String title, String pictureUrl, String link) {
        JsonObject ad = new JsonObject();
        ad.addProperty("id", id);
        ad.addProperty("pic_title", title);
        ad.addProperty("pic_url", pictureUrl);
        ad.addProperty("pic_href", link);
        ad.addProperty("show_area", "1");
        synchronized (store) {
            ad.addProperty("priority", store.advertisements.size());
            store.advertisements.add(ad);
        }
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange exchange) {
        try {
            HttpCall call = new HttpCall(exchange);
            String path = call.path;
            if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (store) {
                    data = store.files.get(path.substring("/files/".length()));
                }
                call.send(data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
            } else if (path.startsWith("/debug/")) {
                call.sendJson(200, debug(call));
            } else if (openApis.containsKey(path)) {
                ChatStore.Account me = store.byToken(call.header("token"));
                JsonObject answer;
                synchronized (store) {
                    answer = openApis.get(path).handle(call, me);
                }
                call.sendJson(200, answer);
            } else if (loginApis.containsKey(path)) {
                ChatStore.Account me = store.byToken(call.header("token"));
                JsonObject answer;
                if (me == null) {
                    answer = envelope(STATUS_ERROR, "Login expired, please log in again", null, CODE_LOGIN_EXPIRED);
                } else {
                    synchronized (store) {
                        answer = loginApis.get(path).handle(call, me);
                    }
                }
                call.sendJson(200, answer);
            } else if (path.equals("/webapp/demo")) {
                // a web app of the workbench that uses the app's JS bridge once authorised
                byte[] page = ("<html><body><h1>Web app</h1><p id=\"state\">authorising</p><script>\n"
                        + "function onAuthorized(result) { document.getElementById('state').innerText = 'authorised: ' + result; }\n"
                        + "if (window.jsVanish) { jsVanish.startToAuthorize('onAuthorized'); }\n"
                        + "</script></body></html>").getBytes(StandardCharsets.UTF_8);
                call.send(200, "text/html; charset=utf-8", page);
            } else if (path.equals("/group/invite")) {
                call.send(200, "text/html; charset=utf-8", groupInvitePage(call.query.get("token")));
            } else if (path.equals("/") || !path.startsWith("/api/")) {
                // web pages (help, agreement, share, register …): a plain page naming what was asked
                byte[] page = ("<html><body><h1>" + path.replaceAll("[<>&\"]", "") + "</h1></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                call.send(200, "text/html; charset=utf-8", page);
            } else {
                call.sendJson(404, envelope(STATUS_ERROR, "No such path: " + path, null, 404));
            }
        } catch (Exception e) {
            try {
                JsonObject error = envelope(STATUS_ERROR, String.valueOf(e), null, 500);
                byte[] data = HttpCall.GSON.toJson(error).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, data.length);
                exchange.getResponseBody().write(data);
            } catch (IOException ignored) {
                // the answer was already under way
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject debug(HttpCall call) {
        String path = call.path;
        if (path.equals("/debug/sms/last")) {
            return ok(map("code", smsCode(call.query.get("phone"))));
        } else if (path.equals("/debug/mail/last")) {
            return ok(map("mail", lastMail(call.query.get("email"))));
        } else if (path.equals("/debug/device_code/last")) {
            synchronized (store) {
                ChatStore.Account a = store.byLogin(0, call.query.get("account"));
                String code = null;
                if (a != null) {
                    for (int mode = 1; mode <= 2 && code == null; mode++) {
                        ChatStore.IssuedCode c = store.deviceCodes.get(a.code + "#" + mode);
                        code = c == null ? null : c.code;
                    }
                }
                return ok(map("code", code));
            }
        } else if (path.equals("/debug/call/ratings")) {
            synchronized (store) {
                JsonArray list = new JsonArray();
                store.ratings.forEach(list::add);
                return ok(list);
            }
        }
        return envelope(STATUS_ERROR, "No such path: " + path, null, 404);
    }

    // ---- envelope helpers ----

    static JsonObject envelope(int status, String msg, JsonElement payload, int statusCode) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("msg", msg == null ? "" : msg);
        json.add("payload", payload);
        json.addProperty("status_code", statusCode);
        return json;
    }

    static JsonObject ok(JsonElement payload) {
        return envelope(STATUS_OK, "ok", payload, 0);
    }

    static JsonObject ok(String msg, JsonElement payload) {
        return envelope(STATUS_OK, msg, payload, 0);
    }

    static JsonObject error(String msg) {
        return envelope(STATUS_ERROR, msg, null, 0);
    }

    static JsonObject map(String... keyValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            json.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    static int intField(HttpCall call, String name) {
        try {
            return Integer.parseInt(call.field(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    String baseUrl(HttpCall call) {
        String host = call.header("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host) + "/";
    }

    String storeFile(HttpCall call, byte[] data, String name) {
        String id = store.newId("f");
        String suffix = name == null || name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
        store.files.put(id + suffix, data);
        return baseUrl(call) + "files/" + id + suffix;
    }

    private String storeFirstFile(HttpCall call) {
        for (HttpCall.Part part : call.parts.values()) {
            if (part.fileName != null) {
                return storeFile(call, part.data, part.fileName);
            }
        }
        return null;
    }

    static List<String> codes(String commaSeparated) {
        List<String> list = new ArrayList<>();
        for (String s : commaSeparated == null ? new String[0] : commaSeparated.split(",")) {
            if (!s.trim().isEmpty() && !list.contains(s.trim())) {
                list.add(s.trim());
            }
        }
        return list;
    }

    // ---- app start-up ----

    /** initApp / refreshConfig: ServersConfig naming this server for every server kind. */
    private JsonObject initApp(HttpCall call, ChatStore.Account me) {
        if (me != null) {
            store.seenDevice(me, call.field("device_id"));
        }
        if (!call.field("version").isEmpty()) {
            appVersions.put(call.field("device_id"), call.field("version"));
        }
        String base = baseUrl(call);
        String hostPort = base.substring("http://".length(), base.length() - 1);
        JsonObject servers = new JsonObject();
        servers.addProperty("main_server", base);
        servers.addProperty("file_server", base);
        servers.addProperty("cloud_server", base);
        servers.addProperty("web_server", base);
        servers.addProperty("stat_server", base);
        servers.addProperty("trans_server", base);
        servers.addProperty("sip_server", hostPort);
        servers.addProperty("route", hostPort);
        servers.addProperty("domain", hostPort.contains(":") ? hostPort.substring(0, hostPort.indexOf(':')) : hostPort);
        servers.addProperty("cdn_domain", base);
        JsonArray ips = new JsonArray();
        ips.add(hostPort);
        servers.add("available_ip_list", ips);
        JsonObject payload = new JsonObject();
        payload.add("servers", servers);
        return ok(payload);
    }

    private JsonObject feedback(HttpCall call, ChatStore.Account me) {
        JsonObject fb = new JsonObject();
        fb.addProperty("code", me.code);
        fb.addProperty("content", call.field("content"));
        JsonArray files = new JsonArray();
        for (HttpCall.Part part : call.parts.values()) {
            if (part.fileName != null) {
                files.add(storeFile(call, part.data, part.fileName));
            }
        }
        fb.add("files", files);
        store.feedbacks.add(fb);
        return ok("Thank you for your feedback", null);
    }

    private JsonObject webAppAuth(HttpCall call, ChatStore.Account me) {
        String url = call.field("url");
        boolean allowed = url.startsWith(baseUrl(call));
        for (String prefix : store.allowedWebApps) {
            allowed |= url.startsWith(prefix);
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("auth_result", allowed);
        return allowed ? ok(payload) : envelope(STATUS_OK, "This page may not use the app's functions", payload, 0);
    }

    // ---- account ----

    private static void setLogin(ChatStore.Account a, int type, String account) {
        if (type == 1) {
            a.email = account.toLowerCase(Locale.ROOT);
        } else if (type == 2) {
            a.phone = account;
        } else {
            a.username = account;
        }
    }

    private JsonObject selfWithToken(ChatStore.Account a, String deviceId) {
        ChatStore.Session s = store.newSession(a, deviceId);
        if (deviceId != null && !deviceId.isEmpty()) {
            a.trustedDevices.add(deviceId);
        }
        JsonObject self = a.self();
        self.addProperty("token", s.token);
        return self;
    }

    /** A phone verified for SMS login (type 3) within the last ten minutes. */
    private boolean smsLoginVerified(String phone) {
        long now = System.currentTimeMillis();
        for (ChatStore.VerifiedPhone v : store.validateTokens.values()) {
            if (v.type == 3 && ChatStore.digits(v.phone).equals(ChatStore.digits(phone)) && now - v.time < TEN_MINUTES) {
                return true;
            }
        }
        return false;
    }

    private JsonObject login(HttpCall call, ChatStore.Account ignored) {
        int type = intField(call, "type");
        String account = call.field("account");
        String password = call.field("password");
        String deviceId = call.field("device_id");
        if (type == 1) {
            account = account.toLowerCase(Locale.ROOT);
        }
        ChatStore.Account a = store.byLogin(type, account);
        boolean bySms = type == 2 && smsLoginVerified(account);
        if (a == null && bySms) {
            a = store.newAccount();
            a.phone = account;
            a.password = password;
            return envelope(2, "Account created", selfWithToken(a, deviceId), 0);
        }
        if (a == null) {
            return error("This account does not exist");
        }
        if (!bySms && (a.password == null || !a.password.equals(password))) {
            return error("Wrong account or password");
        }
        if (a.restorePending) {
            JsonObject self = a.self();
            self.addProperty("code", a.code);
            return envelope(STATUS_OK, "Your data waits to be restored", self, CODE_RESTORE_DATA);
        }
        if (!a.trustedDevices.isEmpty() && !deviceId.isEmpty() && !a.trustedDevices.contains(deviceId)) {
            JsonObject self = new JsonObject();
            self.addProperty("email", a.email);
            self.addProperty("phone", a.phone);
            self.addProperty("country_code", a.countryCode);
            return envelope(STATUS_OK, "Please verify this new device", self, CODE_VERIFY_DEVICE);
        }
        return ok(selfWithToken(a, deviceId));
    }

    private JsonObject registerEmail(HttpCall call, ChatStore.Account ignored) {
        String email = call.field("email").toLowerCase(Locale.ROOT);
        if (email.isEmpty() || !email.contains("@")) {
            return error("Please enter a valid e-mail address");
        }
        if (store.byEmail(email) != null) {
            return error("This e-mail address is already registered");
        }
        ChatStore.Account a = store.newAccount();
        a.email = email;
        a.username = call.field("username");
        a.password = call.field("password");
        if (!call.field("phone").isEmpty()) {
            a.phone = call.field("phone");
        }
        return ok("Registered", selfWithToken(a, call.field("device_id")));
    }

    private ChatStore.VerifiedPhone useToken(String token, int... types) {
        ChatStore.VerifiedPhone v = store.validateTokens.get(token);
        if (v == null || System.currentTimeMillis() - v.time > TEN_MINUTES) {
            return null;
        }
        for (int t : types) {
            if (v.type == t) {
                store.validateTokens.remove(token);
                return v;
            }
        }
        return null;
    }

    private JsonObject registerPhone(HttpCall call, ChatStore.Account ignored) {
        ChatStore.VerifiedPhone v = useToken(call.field("validate_token"), 0);
        if (v == null) {
            return error("The verification has expired, please verify your phone again");
        }
        if (store.byPhone(v.phone) != null) {
            return error("This phone number is already registered");
        }
        ChatStore.Account a = store.newAccount();
        a.phone = v.phone;
        a.countryCode = call.field("country_code").isEmpty() ? v.countryCode : call.field("country_code");
        a.username = call.field("display_name");
        a.password = call.field("password");
        return ok("Registered", selfWithToken(a, call.field("device_id")));
    }

    private JsonObject registerAccount(HttpCall call, ChatStore.Account ignored) {
        int type = intField(call, "type");
        String account = call.field("account");
        if (account.isEmpty()) {
            return error("Please enter an account");
        }
        if (store.byLogin(type, type == 1 ? account.toLowerCase(Locale.ROOT) : account) != null) {
            return error("This account already exists");
        }
        if (type == 2 && !call.field("validate_token").isEmpty()
                && useToken(call.field("validate_token"), 0, 3) == null) {
            return error("The verification has expired, please verify your phone again");
        }
        String invite = call.field("invite_code");
        if (!invite.isEmpty() && store.byCode(invite) == null) {
            return error("Invalid invitation code");
        }
        ChatStore.Account a = store.newAccount();
        setLogin(a, type, account);
        a.countryCode = call.field("country_code");
        a.password = call.field("password");
        if (!invite.isEmpty()) {
            store.befriend(a, store.byCode(invite));
        }
        return ok("Registered", selfWithToken(a, call.field("device_id")));
    }

    private JsonObject sendSms(HttpCall call, ChatStore.Account ignored) {
        String phone = call.field("phone");
        int type = intField(call, "type");
        if (ChatStore.digits(phone).length() < 5) {
            return error("Please enter a valid phone number");
        }
        ChatStore.Account a = store.byPhone(phone);
        if (type == 0 && a != null) {
            return error("This phone number is already registered");
        }
        if (type == 1 && a == null) {
            return error("This phone number is not registered");
        }
        String code = store.fourDigits();
        store.smsCodes.put(ChatStore.digits(phone) + "#" + type, new ChatStore.IssuedCode(code,
                System.currentTimeMillis() + TEN_MINUTES));
        return ok("The code was sent", null);
    }

    private JsonObject verifySms(HttpCall call, ChatStore.Account me) {
        String phone = call.field("phone");
        int type = intField(call, "type");
        String key = ChatStore.digits(phone) + "#" + type;
        ChatStore.IssuedCode issued = store.smsCodes.get(key);
        if (issued == null || issued.expires < System.currentTimeMillis() || !issued.code.equals(call.field("code").trim())) {
            return error("Wrong or expired code");
        }
        if (type == 2 && me != null) {
            // binding a phone to the signed-in account
            ChatStore.Account owner = store.byPhone(phone);
            if (owner != null && owner != me) {
                return error("This phone number is bound to another account");
            }
            me.phone = phone;
            me.countryCode = call.field("country_code");
        }
        store.smsCodes.remove(key);
        String token = store.newToken();
        store.validateTokens.put(token, new ChatStore.VerifiedPhone(phone, call.field("country_code"), type,
                System.currentTimeMillis()));
        return ok(map("validate_token", token));
    }

    private JsonObject checkAccount(HttpCall call, ChatStore.Account ignored) {
        String account = call.field("account");
        ChatStore.Account a = store.byLogin(0, account.contains("@") ? account.toLowerCase(Locale.ROOT) : account);
        JsonObject payload = new JsonObject();
        payload.addProperty("is_exist", a == null ? 0 : 1);
        payload.addProperty("is_vip", a == null ? 0 : 1);
        return ok(payload);
    }

    /** An invitation code is the code of an existing account (the inviter). */
    private JsonObject verifyInviteCode(HttpCall call, ChatStore.Account ignored) {
        return store.byCode(call.field("invite_code").trim()) != null ? ok(null) : error("Invalid invitation code");
    }

    private JsonObject sendDeviceCode(HttpCall call, ChatStore.Account ignored) {
        ChatStore.Account a = store.byLogin(intField(call, "account_type"), call.field("account"));
        int mode = intField(call, "mode");
        if (a == null) {
            return error("This account does not exist");
        }
        if ((mode == 1 && (a.phone == null || a.phone.isEmpty())) || (mode == 2 && (a.email == null || a.email.isEmpty()))) {
            return error(mode == 1 ? "No phone number is bound to this account" : "No e-mail address is bound to this account");
        }
        String code = store.fourDigits();
        store.deviceCodes.put(a.code + "#" + mode, new ChatStore.IssuedCode(code, System.currentTimeMillis() + TEN_MINUTES));
        if (mode == 2) {
            store.mails.put(a.email, "Your device verification code: " + code);
        }
        return ok("The code was sent", null);
    }

    private JsonObject verifyDeviceCode(HttpCall call, ChatStore.Account ignored) {
        ChatStore.Account a = store.byLogin(intField(call, "account_type"), call.field("account"));
        if (a == null) {
            return error("This account does not exist");
        }
        String key = a.code + "#" + intField(call, "mode");
        ChatStore.IssuedCode issued = store.deviceCodes.get(key);
        if (issued == null || issued.expires < System.currentTimeMillis() || !issued.code.equals(call.field("code").trim())) {
            return error("Wrong or expired code");
        }
        store.deviceCodes.remove(key);
        a.trustedDevices.add(call.field("device_id"));
        return ok("This device is verified", null);
    }

    private JsonObject resetPassword(HttpCall call, ChatStore.Account ignored) {
        String email = call.field("email").toLowerCase(Locale.ROOT);
        ChatStore.Account a = store.byEmail(email);
        if (a == null) {
            return error("This e-mail address is not registered");
        }
        String password = Long.toString(Math.abs(store.random.nextLong()), 36).substring(0, 8);
        a.password = password;
        store.mails.put(email, "Your new password: " + password);
        return ok("A new password was sent to " + email, null);
    }

    private JsonObject resetPasswordByPhone(HttpCall call, ChatStore.Account ignored) {
        ChatStore.VerifiedPhone v = useToken(call.field("validate_token"), 1, 0, 2, 3);
        if (v == null) {
            return error("The verification has expired, please verify your phone again");
        }
        ChatStore.Account a = store.byPhone(v.phone);
        if (a == null) {
            return error("This phone number is not registered");
        }
        a.password = call.field("password");
        store.endSessions(a.code, null);
        return ok("The password was changed", null);
    }

    private JsonObject customerService(HttpCall call, ChatStore.Account me) {
        JsonObject fb = new JsonObject();
        fb.addProperty("code", me == null ? "" : me.code);
        fb.addProperty("content", call.field("content"));
        fb.addProperty("device_info", call.field("device_info"));
        store.feedbacks.add(fb);
        return ok("Received", null);
    }

    private JsonObject changePassword(HttpCall call, ChatStore.Account me) {
        if (me.password != null && !me.password.equals(call.field("old_password"))) {
            return error("The old password is wrong");
        }
        if (call.field("new_password").isEmpty()) {
            return error("Please enter a new password");
        }
        me.password = call.field("new_password");
        store.endSessions(me.code, null);
        return ok("The password was changed, please log in again", null);
    }

    private JsonObject uploadAvatar(HttpCall call, ChatStore.Account me) {
        String url = storeFirstFile(call);
        if (url == null) {
            return error("No image");
        }
        me.avatar = url;
        return ok(map("url", url));
    }

    private JsonObject uploadMemberAvatar(HttpCall call, ChatStore.Account me) {
        ChatStore.Account a = store.byCode(call.field("user_code"));
        ChatStore.Team team = store.teamOf(me.code);
        if (a == null || team == null || !team.members.contains(a.code)) {
            return error("You may not change this member's avatar");
        }
        String url = storeFirstFile(call);
        if (url == null) {
            return error("No image");
        }
        a.avatar = url;
        return ok(map("url", url));
    }

    private JsonObject setEncrypt(HttpCall call, ChatStore.Account me) {
        me.encryptFlag = call.field("encrypt_flag");
        me.publicKey = call.field("public_key");
        me.preKeyBundle = call.field("prekey_bundle");
        return ok(null);
    }

    /** A user's profile (type 0 by code, 1 by phone or e-mail); status 2 when the account does not exist (deleted). */
    private JsonObject userInfo(HttpCall call, ChatStore.Account me) {
        String key = call.field("code");
        ChatStore.Account a = intField(call, "type") == 1 ? store.byLogin(0, key.contains("@") ? key.toLowerCase(Locale.ROOT) : key)
                : store.byCode(key);
        if (a == null) {
            return envelope(2, "This user does not exist", null, 0);
        }
        return ok(store.userFor(me, a));
    }

    private JsonObject pushRegister(HttpCall call, ChatStore.Account me) {
        me.pushTokens.put(call.field("device_id"), call.field("push_type") + ":" + call.field("push_token"));
        return ok(null);
    }

    private JsonObject pushUnregister(HttpCall call, ChatStore.Account me) {
        if (me != null) {
            me.pushTokens.remove(call.field("device_id"));
        }
        return ok(null);
    }

    private JsonObject logout(HttpCall call, ChatStore.Account me) {
        if (me != null) {
            me.pushTokens.remove(call.field("device_id"));
            store.sessions.remove(call.header("token"));
        }
        return ok(null);
    }

    // ---- sync and messages ----

    /** Pages the account's queued messages after the sequence key (GetData). */
    private JsonObject getData(HttpCall call, ChatStore.Account me) {
        long after;
        try {
            after = call.field("sequence").isEmpty() ? 0 : Long.parseLong(call.field("sequence"));
        } catch (NumberFormatException e) {
            after = 0;
        }
        int limit = intField(call, "limit") <= 0 ? 100 : intField(call, "limit");
        List<ChatStore.Queued> page = store.after(me.code, after, limit);
        JsonArray data = new JsonArray();
        long last = after;
        for (ChatStore.Queued q : page) {
            data.add(q.msg);
            last = q.sequence;
        }
        JsonObject payload = new JsonObject();
        payload.add("user", me.self());
        payload.add("data", data);
        payload.addProperty("time_in_millisecond", System.currentTimeMillis());
        ChatStore.Session session = store.session(call.header("token"));
        payload.addProperty("force_update", olderThan(appVersions.get(session.deviceId), lowestVersion) ? 1 : 0);
        payload.addProperty("sequence_key", String.valueOf(last));
        payload.addProperty("sequence_time", String.valueOf(System.currentTimeMillis()));
        return ok(payload);
    }

    /** Whether a dotted version ("1.0.0") is below another; an unknown version or no lowest one is not. */
    private static boolean olderThan(String version, String lowest) {
        if (version == null || lowest.isEmpty()) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = lowest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt("0" + a[i].replaceAll("\\D", "")) : 0;
            int y = i < b.length ? Integer.parseInt("0" + b[i].replaceAll("\\D", "")) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    /** The accounts a message goes to: the group's members, or the receiver (and the sender's other devices). */
    private Set<String> recipients(JsonObject msg, String senderCode) {
        Set<String> to = new LinkedHashSet<>();
        String gcode = msg.has("gcode") && !msg.get("gcode").isJsonNull() ? msg.get("gcode").getAsString() : "";
        if (!gcode.isEmpty() && store.groups.containsKey(gcode)) {
            to.addAll(store.groups.get(gcode).members.keySet());
        } else if (msg.has("rcode") && !msg.get("rcode").isJsonNull()) {
            to.add(msg.get("rcode").getAsString());
        }
        if (senderCode != null) {
            to.add(senderCode);
        }
        return to;
    }

    /** Sends a message (form field "msg" = ChatMsg JSON, or a JSON body): queued for each recipient. */
    private JsonObject sendMessage(HttpCall call, ChatStore.Account me) {
        JsonObject msg;
        try {
            msg = call.form.containsKey("msg") ? JsonParser.parseString(call.field("msg")).getAsJsonObject() : call.jsonBody();
        } catch (JsonParseException | IllegalStateException e) {
            msg = null;
        }
        if (msg == null) {
            return error("No message");
        }
        if (!msg.has("id") || msg.get("id").getAsString().isEmpty()) {
            msg.addProperty("id", store.newId("m"));
        }
        msg.addProperty("scode", me.code);
        msg.addProperty("sname", me.username);
        long now = System.currentTimeMillis();
        if (!msg.has("time")) {
            msg.addProperty("time", now);
        }
        msg.addProperty("timeval", String.valueOf(now));
        String gcode = msg.has("gcode") && !msg.get("gcode").isJsonNull() ? msg.get("gcode").getAsString() : "";
        if (!gcode.isEmpty() && (!store.groups.containsKey(gcode) || !store.groups.get(gcode).members.containsKey(me.code))) {
            return error("You are not a member of this group");
        }
        long seq = store.enqueue(msg, recipients(msg, me.code));
        JsonObject payload = new JsonObject();
        payload.addProperty("id", msg.get("id").getAsString());
        payload.addProperty("sequence", seq);
        payload.addProperty("timeval", String.valueOf(now));
        return ok(payload);
    }

    // ---- friends and invitations ----

    private JsonObject addFriend(HttpCall call, ChatStore.Account me) {
        ChatStore.Account a = store.byCode(call.field("code"));
        if (a == null || a == me) {
            return error(a == null ? "This user does not exist" : "You cannot add yourself");
        }
        store.befriend(me, a);
        return ok("Added", store.userFor(me, a));
    }

    private JsonObject friendList(HttpCall call, ChatStore.Account me) {
        JsonArray list = new JsonArray();
        for (String code : me.contacts) {
            ChatStore.Account a = store.byCode(code);
            if (a != null) {
                list.add(store.userFor(me, a));
            }
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("contact_version", String.valueOf(me.contactVersion));
        payload.add("contact_list", list);
        return ok(payload);
    }

    private JsonObject deleteFriend(HttpCall call, ChatStore.Account me) {
        ChatStore.Account a = store.byCode(call.field("code"));
        if (a == null || !me.contacts.contains(a.code)) {
            return error("This user is not your friend");
        }
        store.unfriend(me, a);
        return ok("Deleted", null);
    }

    private JsonObject setFriendship(HttpCall call, ChatStore.Account me) {
        String code = call.field("code");
        int friendship = intField(call, "friendship");
        if (!me.contacts.contains(code)) {
            return error("This user is not your friend");
        }
        if (friendship < 0 || friendship > 2) {
            return error("Unknown friendship");
        }
        me.friendship.put(code, friendship);
        me.contactVersion++;
        return ok(null);
    }

    /** The requests made to the caller, newest first. */
    private JsonObject inviteList(HttpCall call, ChatStore.Account me) {
        List<ChatStore.Invite> mine = new ArrayList<>();
        for (ChatStore.Invite i : store.invites.values()) {
            if (me.code.equals(i.toCode)) {
                mine.add(i);
            }
        }
        mine.sort((x, y) -> Long.compare(y.time, x.time));
        JsonArray list = new JsonArray();
        for (ChatStore.Invite i : mine) {
            list.add(store.inviteJson(i));
        }
        return ok(list);
    }

    private JsonObject refuseInvite(HttpCall call, ChatStore.Account me) {
        ChatStore.Invite invite = store.invites.get(call.field("request_id"));
        if (invite == null) {
            return envelope(2, "This request no longer exists", null, 0);
        }
        if (invite.state != 0) {
            return error("This request was already handled");
        }
        invite.state = 2;
        return ok("Ignored", null);
    }

    /** The caller's remark on a contact; the caller's later user info of that code carries it. */
    private JsonObject saveRemark(HttpCall call, ChatStore.Account me) {
        if (store.byCode(call.field("code")) == null) {
            return error("This user does not exist");
        }
        me.remarks.put(call.field("code"), new String[]{call.field("memo_name"), call.field("contact"), call.field("description")});
        return ok("Saved", null);
    }

    private JsonObject applyFriend(HttpCall call, ChatStore.Account me) {
        ChatStore.Account a = store.byCode(call.field("code"));
        if (a == null) {
            return error("This user does not exist");
        }
        if (me.contacts.contains(a.code) && a.contacts.contains(me.code)) {
            return error("You are already friends");
        }
        ChatStore.Invite invite = new ChatStore.Invite(store.newId("r"), "friend", me.code, a.code);
        invite.reason = call.field("reason");
        store.invites.put(invite.requestId, invite);
        JsonObject notice = store.notice("capply", a.code, null, me.username);
        notice.getAsJsonObject("body").addProperty("requestid", invite.requestId);
        notice.addProperty("scode", me.code);
        notice.addProperty("sname", me.username);
        // a registered core hears of the request at once (the hub's request badges follow)
        enqueueAndRelay(notice, List.of(a.code));
        return ok("The request was sent", null);
    }

    /** Accepts a waiting invitation addressed to the caller (friend, group join request, team, company). */
    private JsonObject acceptInvite(HttpCall call, ChatStore.Account me) {
        String id = call.field(call.path.endsWith("/accept_invite") ? "company_id" : "request_id");
        // the company accepts name the company (its id in request_id or company_id): the caller's waiting invitation
        ChatStore.Invite invite = !call.path.contains("/company/accept") ? store.invites.get(id)
                : waitingCompanyInvite(me, id);
        if (invite == null) {
            return envelope(2, "This request no longer exists", null, 0);
        }
        if (invite.state != 0) {
            return error("This request was already handled");
        }
        ChatStore.Account from = store.byCode(invite.fromCode);
        switch (invite.kind) {
            case "friend":
                if (!me.code.equals(invite.toCode) || from == null) {
                    return error("This request is not for you");
                }
                store.befriend(me, from);
                JsonObject agree = store.notice("cagree", from.code, null, me.username);
                agree.addProperty("scode", me.code);
                agree.addProperty("sname", me.username);
                store.enqueue(agree, List.of(from.code, me.code));
                break;
            case "gapply": {
                ChatStore.Group g = store.groups.get(invite.groupId);
                if (g == null || g.members.getOrDefault(me.code, 0) < 5) {
                    return error("Only the group's admins can accept");
                }
                if (g.members.containsKey(invite.fromCode)) {
                    invite.state = 1;
                    return error("The applicant is already a member of this group");
                }
                g.members.putIfAbsent(invite.fromCode, 0);
                store.enqueue(store.notice("gadd", null, g, from == null ? "" : from.username), g.members.keySet());
                break;
            }
            case "join": {
                // a request to join a team: the team's admin lets the applicant in
                Organisation.Dept d = organisation.depts.get(invite.deptId);
                if (d == null || !organisation.isAdmin(d, me.code)) {
                    return error("Only the team's admins can accept");
                }
                organisation.join(invite.deptId, invite.fromCode);
                break;
            }
            default:
                // a team / department invitation: the invitee joins
                if (!me.code.equals(invite.toCode)) {
                    return error("This invitation is not for you");
                }
                organisation.join(invite.deptId != null && organisation.depts.containsKey(invite.deptId) ? invite.deptId
                        : invite.companyId != null ? invite.companyId : invite.deptId, me.code);
                break;
        }
        invite.state = 1;
        return ok("Accepted", map("request_id", invite.requestId, "code", invite.fromCode));
    }

    private JsonObject acceptCompanyInvite(HttpCall call, ChatStore.Account me) {
        String companyId = call.field("company_id");
        Organisation.Dept card = companyId.isEmpty() ? null : organisation.byHash(companyId);
        if (card != null) {
            // a team's QR card carries its department's hash: the scanner joins that department
            organisation.join(card.id, me.code);
            return ok("Joined", map("company_id", organisation.root(card).id));
        }
        // the invitation accepted on its detail page: joined as the request list's accept joins it (none waiting: it no
        // longer exists)
        return acceptInvite(call, me);
    }

    private ChatStore.Invite waitingCompanyInvite(ChatStore.Account me, String companyId) {
        return store.invites.values().stream().filter(i -> i.state == 0 && "company".equals(i.kind)
                && me.code.equals(i.toCode) && companyId.equals(i.companyId)).findFirst().orElse(null);
    }

    /** Invites a person by e-mail into the caller's team: the account is found or made. */
    private JsonObject inviteNewUser(HttpCall call, ChatStore.Account me) {
        String email = call.field("email").toLowerCase(Locale.ROOT);
        if (!email.contains("@")) {
            return error("Please enter a valid e-mail address");
        }
        ChatStore.Account a = store.byEmail(email);
        if (a == null) {
            a = store.newAccount();
            a.email = email;
            a.username = call.field("name");
            store.mails.put(email, me.username + " invites you to the team " + call.field("company"));
        }
        store.befriend(me, a);
        String teamId = call.field("company").isEmpty() ? "t" + me.code : call.field("company");
        ChatStore.Team team = store.team(teamId);
        team.members.add(me.code);
        ChatStore.Invite invite = new ChatStore.Invite(store.newId("r"), "company", me.code, a.code);
        invite.companyId = teamId;
        invite.deptId = call.field("branch_id");
        store.invites.put(invite.requestId, invite);
        return ok("The invitation was sent", a.user());
    }

    private JsonObject searchMore(HttpCall call, ChatStore.Account me) {
        String key = call.field("key").toLowerCase(Locale.ROOT);
        JsonArray users = new JsonArray();
        JsonArray groups = new JsonArray();
        if (!key.isEmpty()) {
            for (ChatStore.Account a : store.accounts.values()) {
                boolean phone = !ChatStore.digits(key).isEmpty() && ChatStore.digits(key).equals(ChatStore.digits(a.phone));
                if (!a.code.equals(me.code) && (a.code.equals(key) || key.equalsIgnoreCase(a.email == null ? "" : a.email)
                        || phone || key.equalsIgnoreCase(a.username == null ? "" : a.username))) {
                    users.add(store.userFor(me, a));
                }
            }
            for (ChatStore.Group g : store.groups.values()) {
                if (!g.standalone && g.groupCate == 1 && contains(g.name, key)) {
                    groups.add(store.groupJson(g, me.code));
                }
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("user", users);
        payload.add("group", groups);
        return ok(payload);
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key);
    }

    // ---- groups ----

    private ChatStore.Group memberGroup(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = store.groups.get(call.field("group_id"));
        return g != null && g.members.containsKey(me.code) ? g : null;
    }

    private static boolean isAdmin(ChatStore.Group g, String code) {
        return g.members.getOrDefault(code, 0) >= 5;
    }

    private JsonObject createGroup(HttpCall call, ChatStore.Account me) {
        String name = call.field("group_name");
        if (name.trim().isEmpty()) {
            return error("Please enter a group name");
        }
        ChatStore.Group g = store.newGroup();
        g.name = name;
        g.type = intField(call, "group_type");
        g.tag = intField(call, "tag");
        g.ownerCode = me.code;
        g.encrypt = call.field("encrypt").isEmpty() ? "1" : call.field("encrypt");
        g.mute = call.field("mute").isEmpty() ? "0" : call.field("mute");
        g.notifyMode = call.field("notify_mode");
        g.screenshot = intField(call, "screenshot");
        g.cateId = call.field("group_cate_id");
        g.conference = "conf-" + g.id;
        g.members.put(me.code, 10);
        for (String code : codes(call.field("members"))) {
            if (store.byCode(code) != null) {
                g.members.putIfAbsent(code, 0);
            }
        }
        for (String code : codes(call.field("admins"))) {
            if (g.members.containsKey(code) && !code.equals(me.code)) {
                g.members.put(code, 5);
            }
        }
        g.avatar = storeFirstFile(call);
        store.enqueue(store.notice("gadd", null, g, me.username), g.members.keySet());
        JsonObject created = store.groupJson(g, me.code);
        created.addProperty("conference", g.conference); // the meeting id made above: the app starts the call by it
        return ok("Created", created);
    }

    private JsonObject groupInfo(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = store.groups.get(call.field("group_id"));
        if (g == null) {
            return envelope(2, "This group has been dismissed", null, 0);
        }
        return ok(store.groupJson(g, me.code));
    }

    private JsonObject groupList(HttpCall call, ChatStore.Account me) {
        JsonArray list = new JsonArray();
        for (ChatStore.Group g : store.groups.values()) {
            if (g.members.containsKey(me.code) && !g.standalone) {
                list.add(store.groupListEntry(g, me.code));
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("group_list", list);
        return ok(payload);
    }

    /** Accepts a request to join a group (request id of a "gapply" invitation); payload = the group id. */
    private JsonObject joinGroup(HttpCall call, ChatStore.Account me) {
        // the detail page's accept (group/invite/accept) names the request in invite_code
        String id = call.field(call.path.endsWith("/join") ? "request_id" : "invite_code");
        ChatStore.Invite invite = store.invites.get(id);
        if (invite == null) {
            return envelope(2, "This request no longer exists", null, 0);
        }
        ChatStore.Group g = store.groups.get(invite.groupId);
        if (g == null) {
            return envelope(2, "This group has been dismissed", null, 0);
        }
        if (!isAdmin(g, me.code)) {
            return error("Only the group's admins can accept");
        }
        if (invite.state != 0) {
            return error("This request was already handled");
        }
        if (g.members.containsKey(invite.fromCode)) {
            invite.state = 1;
            return error("The applicant is already a member of this group");
        }
        g.members.putIfAbsent(invite.fromCode, 0);
        invite.state = 1;
        ChatStore.Account a = store.byCode(invite.fromCode);
        store.enqueue(store.notice("gadd", null, g, a == null ? "" : a.username), g.members.keySet());
        return envelope(STATUS_OK, "Joined", new com.google.gson.JsonPrimitive(g.id), 0);
    }

    /** Joins a group by its id (QR code); a request to join (its request id) is accepted as joinGroup does. */
    private JsonObject acceptGroupInvite(HttpCall call, ChatStore.Account me) {
        String code = call.field("invite_code");
        if (store.invites.containsKey(code)) {
            return joinGroup(call, me);
        }
        ChatStore.Group g = store.groups.get(code);
        if (g == null) {
            return envelope(2, "This group has been dismissed", null, 0);
        }
        if ((g.config & 2) != 0 && !g.members.containsKey(me.code)) {
            ChatStore.Invite apply = new ChatStore.Invite(store.newId("r"), "gapply", me.code, g.ownerCode);
            apply.groupId = g.id;
            store.invites.put(apply.requestId, apply);
            JsonObject notice = store.notice("gapply", g.ownerCode, null, me.username);
            notice.getAsJsonObject("body").addProperty("requestid", apply.requestId);
            enqueueAndRelay(notice, List.of(g.ownerCode));
            return envelope(STATUS_OK, "Your request waits for the admins", null, 0);
        }
        g.members.putIfAbsent(me.code, 0);
        store.enqueue(store.notice("gadd", null, g, me.username), g.members.keySet());
        return envelope(STATUS_OK, "Joined", new com.google.gson.JsonPrimitive(g.id), 0);
    }

    private JsonObject quitGroup(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null) {
            return error("You are not a member of this group");
        }
        if (g.meeting.containsKey(me.code)) {
            // quitting a meeting's group leaves its meeting
            g.meeting.put(me.code, new String[]{"HANGUP", "UNMUTE"});
            if (!g.meetingRunning()) {
                g.meeting.clear();
                if (g.standalone && g.ran) {
                    g.ended = true;
                }
            }
            meetingNotice(g, "confstate");
        }
        if (g.standalone) {
            // the meeting stays in its members' list
            return ok("You left the meeting", null);
        }
        g.members.remove(me.code);
        if (g.members.isEmpty()) {
            store.groups.remove(g.id);
        } else if (me.code.equals(g.ownerCode)) {
            g.ownerCode = g.members.keySet().iterator().next();
            g.members.put(g.ownerCode, 10);
        }
        store.enqueue(store.notice("grm", null, g, me.username), g.members.keySet());
        return ok("You left the group", null);
    }

    private JsonObject dismissGroup(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null || !me.code.equals(g.ownerCode)) {
            return error("Only the group's owner can dismiss it");
        }
        Set<String> members = new LinkedHashSet<>(g.members.keySet());
        store.groups.remove(g.id);
        store.enqueue(store.notice("grm", null, g, me.username), members);
        return ok("The group was dismissed", map("conference", ""));
    }

    private JsonObject removeMember(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        String code = call.field("user_code");
        if (g == null || !isAdmin(g, me.code) || g.members.getOrDefault(code, 0) >= g.members.get(me.code)) {
            return error("You may not remove this member");
        }
        if (g.members.remove(code) == null) {
            return error("This user is not a member");
        }
        store.enqueue(store.notice("grm", code, g, code), concat(g.members.keySet(), code));
        return ok("Removed", null);
    }

    private static Set<String> concat(Set<String> set, String code) {
        Set<String> all = new LinkedHashSet<>(set);
        all.add(code);
        return all;
    }

    /** Adds members (comma-separated codes); payload: which were added. */
    private JsonObject addMembers(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null) {
            return error("You are not a member of this group");
        }
        List<String> added = new ArrayList<>();
        for (String code : codes(call.field("members"))) {
            if (store.byCode(code) != null && !g.members.containsKey(code)) {
                g.members.put(code, 0);
                added.add(code);
            }
        }
        store.enqueue(store.notice("gadd", null, g, String.join(",", added)), g.members.keySet());
        return ok(map("added", String.join(",", added), "member_count", String.valueOf(g.members.size())));
    }

    private JsonObject groupName(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null || call.field("group_name").trim().isEmpty()) {
            return error(g == null ? "You are not a member of this group" : "Please enter a group name");
        }
        g.name = call.field("group_name");
        store.enqueue(store.notice("gref", null, g, g.name), g.members.keySet());
        return ok("Renamed", null);
    }

    private JsonObject groupAdmins(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null || !me.code.equals(g.ownerCode)) {
            return error("Only the group's owner can set admins");
        }
        List<String> admins = codes(call.field("admins"));
        for (Map.Entry<String, Integer> m : g.members.entrySet()) {
            if (!m.getKey().equals(g.ownerCode)) {
                m.setValue(admins.contains(m.getKey()) ? 5 : 0);
            }
        }
        store.enqueue(store.notice("glset", null, g, String.join(",", admins)), g.members.keySet());
        return ok(null);
    }

    /** Sets a member's level; 10 hands the group over (the owner becomes an admin). */
    private JsonObject adminLevel(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        String code = call.field("user_code");
        int level;
        try {
            level = Integer.parseInt(call.field("level").trim());
        } catch (NumberFormatException e) {
            return error("Wrong level");
        }
        if (g == null || !me.code.equals(g.ownerCode) || !g.members.containsKey(code)) {
            return error("Only the group's owner can do this");
        }
        if (level == 10) {
            g.members.put(me.code, 5);
            g.ownerCode = code;
        }
        g.members.put(code, level);
        store.enqueue(store.notice("glset", null, g, code), g.members.keySet());
        return ok(null);
    }

    private JsonObject groupMute(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null || !isAdmin(g, me.code)) {
            return error("Only the group's admins can do this");
        }
        g.mute = String.valueOf(intField(call, "mute"));
        store.enqueue(store.notice("gmute", null, g, g.mute), g.members.keySet());
        return ok(null);
    }

    private JsonObject messageMode(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null) {
            return error("You are not a member of this group");
        }
        g.messageMode = call.field("mode");
        return ok(null);
    }

    private JsonObject groupConfig(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null || !isAdmin(g, me.code)) {
            return error("Only the group's admins can do this");
        }
        g.config = intField(call, "config");
        return ok(null);
    }

    private JsonObject groupAvatar(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null) {
            return error("You are not a member of this group");
        }
        String url = storeFirstFile(call);
        if (url == null) {
            return error("No image");
        }
        g.avatar = url;
        store.enqueue(store.notice("gref", null, g, g.name), g.members.keySet());
        return ok(map("url", url));
    }

    // ---- group meetings ----

    /** The meeting's members for IsMeeting.meeting: code, username, state, mute_state. */
    private JsonArray meetingMembers(ChatStore.Group g) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String[]> m : g.meeting.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("code", m.getKey());
            o.addProperty("username", displayName(g, m.getKey()));
            o.addProperty("state", m.getValue()[0]);
            o.addProperty("mute_state", m.getValue()[1]);
            list.add(o);
        }
        return list;
    }

    private String displayName(ChatStore.Group g, String code) {
        String nick = g.nickNames.get(code);
        if (nick != null && !nick.isEmpty()) {
            return nick;
        }
        ChatStore.Account a = store.byCode(code);
        return a == null || a.username == null ? code : a.username;
    }

    /** "confstate" to all group members: body.mlist [{code, user_group_name, state, mstate}]. */
    private void meetingNotice(ChatStore.Group g, String type) {
        JsonObject notice = store.notice(type, null, g, g.conference);
        JsonArray mlist = new JsonArray();
        for (Map.Entry<String, String[]> m : g.meeting.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("code", m.getKey());
            o.addProperty("user_group_name", displayName(g, m.getKey()));
            o.addProperty("state", m.getValue()[0]);
            o.addProperty("mstate", m.getValue()[1]);
            mlist.add(o);
        }
        notice.getAsJsonObject("body").add("mlist", mlist);
        notice.getAsJsonObject("body").addProperty("conference", g.meetingRunning() ? g.conference : "");
        enqueueAndRelay(notice, g.members.keySet());
    }

    /** Kept for the accounts' next sync; those whose SIP core is registered hear of it at once, as a MESSAGE. */
    private void enqueueAndRelay(JsonObject notice, Iterable<String> users) {
        store.enqueue(notice, users);
        relay.notice(notice, users);
    }

    private JsonObject conferenceState(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null) {
            return error("You are not a member of this group");
        }
        boolean running = g.meetingRunning();
        JsonObject payload = new JsonObject();
        payload.addProperty("is_meeting", running ? 1 : 0);
        payload.addProperty("conference", running ? g.conference : "");
        payload.add("meeting", running ? meetingMembers(g) : new JsonArray());
        return ok(payload);
    }

    private void ring(ChatStore.Group g, List<String> codes, ChatStore.Account me) {
        for (String code : codes) {
            if (g.members.containsKey(code) && !code.equals(me.code)) {
                String[] s = g.meeting.get(code);
                if (s == null || !"ACTIVE".equals(s[0])) {
                    g.meeting.put(code, new String[]{"RINGING", "UNMUTE"});
                }
                JsonObject invite = store.notice("confinv", code, g, me.username);
                invite.addProperty("scode", me.code);
                invite.addProperty("sname", me.username);
                JsonArray mlist = new JsonArray();
                JsonObject inviter = new JsonObject();
                inviter.addProperty("code", me.code);
                inviter.addProperty("conference", g.conference);
                mlist.add(inviter);
                invite.getAsJsonObject("body").add("mlist", mlist);
                invite.getAsJsonObject("body").addProperty("conference", g.conference);
                // a registered core hears of it at once; an account that isn't there finds it queued
                if (relay.notice(invite, List.of(code)) == 0) {
                    store.enqueue(invite, List.of(code));
                }
            }
        }
    }

    private JsonObject startConference(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null) {
            return error("You are not a member of this group");
        }
        if (!g.meetingRunning()) {
            g.meeting.clear();
            g.conferenceStart = System.currentTimeMillis();
        }
        if (g.ended) {
            return error("This meeting has ended");
        }
        g.meeting.put(me.code, new String[]{"ACTIVE", "UNMUTE"});
        g.ran = true;
        ring(g, codes(call.field("members")), me);
        meetingNotice(g, "confstate");
        return ok(map("conference", g.conference));
    }

    private JsonObject inviteConference(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null || !g.meetingRunning()) {
            return error(g == null ? "You are not a member of this group" : "No meeting is running in this group");
        }
        ring(g, codes(call.field("members")), me);
        meetingNotice(g, "confstate");
        return ok(null);
    }

    private JsonObject memberConferenceState(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null) {
            return error("You are not a member of this group");
        }
        String state = call.field("state").isEmpty() ? "ACTIVE" : call.field("state");
        String mute = call.field("mute_state").isEmpty() ? "UNMUTE" : call.field("mute_state");
        if ("ACTIVE".equals(state) && !g.meetingRunning()) {
            g.meeting.clear();
            g.conferenceStart = System.currentTimeMillis();
        }
        g.meeting.put(me.code, new String[]{state, mute});
        if ("ACTIVE".equals(state)) {
            g.ran = true;
        }
        if (!g.meetingRunning()) {
            g.meeting.clear();
            if (g.standalone && g.ran) {
                g.ended = true;
            }
        }
        meetingNotice(g, "confstate");
        return ok(null);
    }

    private JsonObject listConferences(HttpCall call, ChatStore.Account me) {
        JsonArray list = new JsonArray();
        for (ChatStore.Group g : store.groups.values()) {
            if (!g.members.containsKey(me.code) || !g.meetingRunning() || g.standalone) {
                continue;
            }
            List<String> names = new ArrayList<>();
            for (Map.Entry<String, String[]> m : g.meeting.entrySet()) {
                if ("ACTIVE".equals(m.getValue()[0])) {
                    ChatStore.Account a = store.byCode(m.getKey());
                    names.add(a == null ? m.getKey() : a.username);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("group_id", g.id);
            o.addProperty("group_name", g.name);
            o.addProperty("conference", g.conference);
            o.addProperty("member_names", String.join(",", names));
            o.addProperty("member_count", String.valueOf(names.size()));
            o.addProperty("start_time", String.valueOf(g.conferenceStart));
            list.add(o);
        }
        return ok(list);
    }

    // ---- teams ----

    /** status 0 = in no team (invite), 1 = already in this team, 2 = in another team; payload = the user if known. */
    private JsonObject checkEmail(HttpCall call, ChatStore.Account me) {
        ChatStore.Account a = store.byEmail(call.field("email").toLowerCase(Locale.ROOT));
        if (a == null) {
            return ok("Not registered yet", null);
        }
        String parent = call.field("parent_id");
        ChatStore.Team team = store.teamOf(a.code);
        if (team == null) {
            return ok(a.user());
        }
        ChatStore.Team mine = store.teamOf(me.code);
        boolean same = team.id.equals(parent) || (mine != null && mine.id.equals(team.id));
        return envelope(same ? 1 : 2, same ? "Already in this team" : "Already in another team", a.user(), 0);
    }

    private JsonObject deptLogo(HttpCall call, ChatStore.Account me) {
        String url = storeFirstFile(call);
        if (url == null) {
            return error("No image");
        }
        store.team(call.field("dept_id")).logo = url;
        return ok(map("url", url));
    }

    // ---- files ----

    private JsonObject uploadFile(HttpCall call, ChatStore.Account me) {
        String url = storeFirstFile(call);
        return url == null ? error("No file") : ok(map("url", url));
    }

    private JsonObject complain(HttpCall call, ChatStore.Account me) {
        JsonObject c = new JsonObject();
        c.addProperty("code", me.code);
        c.addProperty("type", call.field("type"));
        c.addProperty("target_id", call.field("target_id"));
        c.addProperty("content", call.field("content"));
        JsonArray files = new JsonArray();
        for (HttpCall.Part part : call.parts.values()) {
            if (part.fileName != null) {
                files.add(storeFile(call, part.data, part.fileName));
            }
        }
        c.add("files", files);
        store.feedbacks.add(c);
        return ok("Your complaint was received", null);
    }

    /** One block [block-start, block-end] of a file; when all bytes are in, payload {"url": …}. */
    private JsonObject blockUpload(HttpCall call, ChatStore.Account me) {
        String fileId = call.header("file-id");
        long start;
        long end;
        long total;
        try {
            start = Long.parseLong(call.header("block-start"));
            end = Long.parseLong(call.header("block-end"));
            total = Long.parseLong(call.header("total-size"));
        } catch (NumberFormatException e) {
            return error("Missing block range");
        }
        if (fileId == null || fileId.isEmpty()) {
            return error("Missing file id");
        }
        Map<Long, byte[]> parts = store.blocks.computeIfAbsent(fileId, k -> new java.util.TreeMap<>());
        parts.put(start, call.body);
        long have = 0;
        for (byte[] b : parts.values()) {
            have += b.length;
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("file_id", fileId);
        payload.addProperty("received", String.valueOf(end + 1));
        if (have >= total) {
            byte[] all = new byte[(int) total];
            for (Map.Entry<Long, byte[]> p : parts.entrySet()) {
                System.arraycopy(p.getValue(), 0, all, p.getKey().intValue(),
                        (int) Math.min(p.getValue().length, total - p.getKey()));
            }
            store.blocks.remove(fileId);
            store.files.put(fileId, all);
            payload.addProperty("url", baseUrl(call) + "files/" + fileId);
        }
        return ok(payload);
    }

    /** New file ids for a JSON list of files ([{"md5sum": …}] or [md5 …]): md5 -> ids, comma-separated. */
    private JsonObject fileIdMap(HttpCall call, ChatStore.Account me) {
        JsonObject map = new JsonObject();
        try {
            for (JsonElement e : JsonParser.parseString(call.field("md5_list")).getAsJsonArray()) {
                String md5 = e.isJsonObject() ? (e.getAsJsonObject().has("md5sum") ? e.getAsJsonObject().get("md5sum").getAsString()
                        : e.getAsJsonObject().get("md5").getAsString()) : e.getAsString();
                String id = store.newId("f");
                map.addProperty(md5, map.has(md5) ? map.get(md5).getAsString() + "," + id : id);
            }
        } catch (JsonParseException | IllegalStateException e) {
            return error("Unreadable file list");
        }
        return ok(map);
    }

    /** Where files are downloaded: files of the drive group_id names (source 1: cloud drive), else uploaded files. */
    private JsonObject downloadInfo(HttpCall call, ChatStore.Account me) {
        Map<String, JsonObject> drive = intField(call, "source") == 1 ? drive(call.field("group_id"), me) : null;
        JsonArray list = new JsonArray();
        for (String id : codes(call.field("file_ids"))) {
            JsonObject cloudFile = drive == null ? null : drive.get(id);
            String url = cloudFile == null ? baseUrl(call) + "files/" + id : cloudFile.get("url").getAsString();
            byte[] data = store.files.get(url.substring(url.lastIndexOf('/') + 1));
            if (data == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("file_id", id);
            o.addProperty("download_path", url);
            o.addProperty("ktype", intField(call, "ktype"));
            o.addProperty("encrypt_total_size", data.length);
            if (cloudFile != null) {
                o.add("md5", cloudFile.get("md5"));
                o.add("upload_time", cloudFile.get("upload_time"));
                o.add("file_type", cloudFile.get("filetype"));
            }
            list.add(o);
        }
        return ok(list);
    }

    // ---- calls, speech to text ----

    private JsonObject callRating(HttpCall call, ChatStore.Account me) {
        if (call.field("call_id").isEmpty()) {
            return error("Missing call id");
        }
        JsonObject r = new JsonObject();
        r.addProperty("code", me.code);
        for (String key : Arrays.asList("call_id", "rating", "problems", "rtp_sent", "rtp_received", "duration")) {
            r.addProperty(key, call.field(key));
        }
        store.ratings.add(r);
        return ok("Thank you for your rating", null);
    }

    /** Keeps a recording (type 0) or a page picture (type 1, OCR) to recognise: {code: 1, data: {file_id}}. */
    private JsonObject recognizeUpload(HttpCall call, ChatStore.Account me) {
        for (HttpCall.Part part : call.parts.values()) {
            if (part.fileName != null) {
                String id = store.newId(intField(call, "type") == 1 ? "ocr" : "a");
                store.files.put(id, part.data);
                JsonObject data = new JsonObject();
                data.addProperty("file_id", id);
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 1);
                answer.addProperty("note", "ok");
                answer.add("data", data);
                return answer;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", -1);
        answer.addProperty("note", "no audio file");
        return answer;
    }

    /** The text of a kept recording, by Debian's pocketsphinx: {code: 1, data: {answer}} or code -1. */
    private JsonObject recognizeAnswer(HttpCall call, ChatStore.Account me) {
        JsonObject answer = new JsonObject();
        byte[] audio = store.files.get(call.field("file_id"));
        if (audio == null) {
            answer.addProperty("code", -1);
            answer.addProperty("note", "unknown file id");
            return answer;
        }
        try {
            String text = call.field("file_id").startsWith("ocr") ? ocr(audio) : transcribe(audio);
            JsonObject data = new JsonObject();
            data.addProperty("answer", text);
            answer.addProperty("code", 1);
            answer.addProperty("note", "ok");
            answer.add("data", data);
        } catch (IOException | InterruptedException e) {
            answer.addProperty("code", -1);
            answer.addProperty("note", "recognition failed: " + e.getMessage());
        }
        return answer;
    }

    /** The text of a page picture, by Debian's tesseract-ocr (one line per line of text). */
    private static String ocr(byte[] image) throws IOException, InterruptedException {
        File img = File.createTempFile("chat-server-page", ".jpg");
        try {
            Files.write(img.toPath(), image);
            // on one thread: OpenMP's waiting threads spin, so on a busy machine a page took up to a minute, not a second
            Process p = new ProcessBuilder("env", "OMP_THREAD_LIMIT=1", "tesseract", img.getAbsolutePath(), "stdout")
                    .redirectErrorStream(false).start();
            byte[] out = p.getInputStream().readAllBytes();
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new IOException("tesseract timed out");
            }
            if (p.exitValue() != 0) {
                throw new IOException("tesseract exit " + p.exitValue());
            }
            return new String(out, StandardCharsets.UTF_8).replace("\r", "").replaceAll("\n{2,}", "\n").trim();
        } finally {
            img.delete();
        }
    }

    private static String transcribe(byte[] audio) throws IOException, InterruptedException {
        File wav = File.createTempFile("chat-server-audio", ".wav");
        try {
            Files.write(wav.toPath(), audio);
            Process p = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getAbsolutePath(), "-logfn", "/dev/null")
                    .redirectErrorStream(false).start();
            byte[] out = p.getInputStream().readAllBytes();
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new IOException("pocketsphinx timed out");
            }
            if (p.exitValue() != 0) {
                throw new IOException("pocketsphinx exit " + p.exitValue());
            }
            return new String(out, StandardCharsets.UTF_8).trim();
        } finally {
            wav.delete();
        }
    }

    // ---- stand-alone meetings ----

    private JsonObject createMeeting(HttpCall call, ChatStore.Account me) {
        String topic = call.field("topic").trim();
        ChatStore.Group g = store.newGroup();
        g.standalone = true;
        g.type = 2;
        g.name = topic.isEmpty() ? (me.username == null ? me.code : me.username) : topic;
        g.ownerCode = me.code;
        g.conference = "conf-" + g.id;
        String invite;
        do {
            invite = String.valueOf(100000000 + store.random.nextInt(900000000));
        } while (store.meetingById(invite) != null);
        g.inviteId = invite;
        g.members.put(me.code, 10);
        return ok("Created", store.meetingJson(g));
    }

    private JsonObject meetingInfo(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = store.meetingById(call.field("id"));
        return g == null ? error("This meeting does not exist") : ok(store.meetingJson(g));
    }

    /** Joins by meeting id or invite id: the caller becomes a member (and may then go ACTIVE on the conference). */
    private JsonObject joinMeeting(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = store.meetingById(call.field("id"));
        if (g == null) {
            return error("This meeting does not exist");
        }
        if (g.meetingOver()) {
            return error("This meeting has ended");
        }
        g.members.putIfAbsent(me.code, 0);
        if (!call.field("nick_name").isEmpty()) {
            g.nickNames.put(me.code, call.field("nick_name"));
        }
        return ok("Joined", store.meetingJson(g));
    }

    private JsonObject listMeetings(HttpCall call, ChatStore.Account me) {
        List<ChatStore.Group> mine = new ArrayList<>();
        for (ChatStore.Group g : store.groups.values()) {
            if (g.standalone && g.members.containsKey(me.code)) {
                mine.add(g);
            }
        }
        mine.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        JsonArray list = new JsonArray();
        for (ChatStore.Group g : mine) {
            list.add(store.meetingJson(g));
        }
        return ok(list);
    }

    // ---- phone book ----

    /** The account of a phone (with or without its country code) or e-mail. */
    private ChatStore.Account byContact(String account, int accountType, String countryCode) {
        if (accountType == 3) {
            return store.byCode(account);
        }
        if (accountType == 2) {
            return store.byEmail(account.toLowerCase(Locale.ROOT));
        }
        String digits = ChatStore.digits(account);
        String cc = ChatStore.digits(countryCode);
        for (ChatStore.Account a : store.accounts.values()) {
            String p = ChatStore.digits(a.phone);
            if (p.isEmpty()) {
                continue;
            }
            String full = ChatStore.digits(a.countryCode) + p;
            if (p.equals(digits) || full.equals(digits) || full.equals(cc + digits)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject inviteContact(HttpCall call, ChatStore.Account me) {
        String account = call.field("account").trim();
        int type = intField(call, "account_type");
        if (account.isEmpty()) {
            return error("Please enter a phone number or e-mail address");
        }
        ChatStore.Account a = byContact(account, type, call.field("country_code"));
        if (a == null) {
            me.installInvites.add(type == 2 ? account.toLowerCase(Locale.ROOT) : ChatStore.digits(account));
            if (type == 2) {
                store.mails.put(account.toLowerCase(Locale.ROOT), me.username + " invites you to chat");
            }
            return ok("The invitation was sent", null);
        }
        if (a == me) {
            return error("You cannot invite yourself");
        }
        String deptId = call.field("dept_id");
        if (deptId.isEmpty()) {
            if (me.contacts.contains(a.code)) {
                return error("You are already friends");
            }
            ChatStore.Invite invite = new ChatStore.Invite(store.newId("r"), "friend", me.code, a.code);
            store.invites.put(invite.requestId, invite);
            JsonObject notice = store.notice("capply", a.code, null, me.username);
            notice.getAsJsonObject("body").addProperty("requestid", invite.requestId);
            notice.addProperty("scode", me.code);
            notice.addProperty("sname", me.username);
            enqueueAndRelay(notice, List.of(a.code));
        } else {
            ChatStore.Team team = store.teamOf(me.code);
            ChatStore.Invite invite = new ChatStore.Invite(store.newId("r"), "dept", me.code, a.code);
            invite.deptId = deptId;
            invite.companyId = team == null ? deptId : team.id;
            store.invites.put(invite.requestId, invite);
            JsonObject notice = store.notice("dinv", a.code, null, me.username);
            notice.getAsJsonObject("body").addProperty("requestid", invite.requestId);
            store.enqueue(notice, List.of(a.code));
        }
        me.installInvites.add(type == 2 ? account.toLowerCase(Locale.ROOT) : ChatStore.digits(account));
        return ok("The invitation was sent", null);
    }

    /** 16 hex chars (8..24) of the MD5 of the text, the phone key the phone book screens send. */
    static String phoneKey(String digits) {
        try {
            byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(digits.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.substring(8, 24);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For each key: {code, isPhone, type 2 friend / 1 registered / 3 invited / 0 no account}. */
    private JsonObject contactRelation(HttpCall call, ChatStore.Account me) {
        Map<String, ChatStore.Account> byKey = new HashMap<>();
        Map<String, String> keyContact = new HashMap<>();
        for (ChatStore.Account a : store.accounts.values()) {
            String p = ChatStore.digits(a.phone);
            if (!p.isEmpty()) {
                byKey.put(phoneKey(p), a);
                byKey.put(phoneKey(ChatStore.digits(a.countryCode) + p), a);
                keyContact.put(phoneKey(p), p);
                keyContact.put(phoneKey(ChatStore.digits(a.countryCode) + p), p);
            }
        }
        JsonObject payload = new JsonObject();
        for (String key : codes(call.field("keys"))) {
            boolean isEmail = key.contains("@");
            ChatStore.Account a = isEmail ? store.byEmail(key.toLowerCase(Locale.ROOT)) : byKey.get(key.toLowerCase(Locale.ROOT));
            String contact = isEmail ? key.toLowerCase(Locale.ROOT) : keyContact.get(key.toLowerCase(Locale.ROOT));
            int type = a == null || a == me ? 0 : me.contacts.contains(a.code) ? 2 : me.installInvites.contains(contact) ? 3 : 1;
            JsonObject relation = new JsonObject();
            relation.addProperty("code", type == 0 ? "" : a.code);
            relation.addProperty("isPhone", isEmail ? 0 : 1);
            relation.addProperty("is_phone", isEmail ? 0 : 1);
            relation.addProperty("type", type);
            payload.add(key, relation);
        }
        return ok(payload);
    }

    // ---- group members, categories, settings ----

    private JsonObject groupMembers(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null) {
            return error("You are not a member of this group");
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> m : g.members.entrySet()) {
            ChatStore.Account a = store.byCode(m.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("code", m.getKey());
            o.addProperty("group_id", g.id);
            o.addProperty("user_group_name", displayName(g, m.getKey()));
            o.addProperty("admin_level", m.getValue());
            o.addProperty("user_avatar", a == null || a.avatar == null ? "" : a.avatar);
            list.add(o);
        }
        return ok(list);
    }

    private static String parentOf(ChatStore.Account me, String cateId) {
        String[] c = me.categories.get(cateId);
        return c == null ? "0" : c[0];
    }

    private JsonObject categoryRow(ChatStore.Account me, String id) {
        String[] c = me.categories.get(id);
        int groups = 0;
        for (Map.Entry<String, String> f : me.filing.entrySet()) {
            ChatStore.Group g = store.groups.get(f.getKey());
            if (id.equals(f.getValue()) && g != null && g.members.containsKey(me.code)) {
                groups++;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("parent_id", c[0]);
        row.addProperty("cate_name", c[1]);
        row.addProperty("is_exist", 1);
        row.addProperty("isGroup", false);
        row.addProperty("containsGroupNumber", groups);
        return row;
    }

    /** The caller's categories under parent_id, then the caller's groups filed there ("0": the unfiled ones). */
    private JsonObject categoryList(HttpCall call, ChatStore.Account me) {
        String parent = call.field("parent_id").isEmpty() ? "0" : call.field("parent_id");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String[]> c : me.categories.entrySet()) {
            if (parent.equals(c.getValue()[0])) {
                list.add(categoryRow(me, c.getKey()));
            }
        }
        for (ChatStore.Group g : store.groups.values()) {
            if (g.standalone || !g.members.containsKey(me.code)) {
                continue;
            }
            String cate = me.filing.get(g.id);
            if (cate == null || !me.categories.containsKey(cate)) {
                cate = "0";
            }
            if (!parent.equals(cate)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", g.id);
            row.addProperty("parent_id", parent);
            row.addProperty("cate_name", g.name);
            row.addProperty("is_exist", 1);
            row.addProperty("isGroup", true);
            row.addProperty("headurl", g.avatar);
            row.addProperty("memberCount", g.members.size());
            row.addProperty("groupType", g.type);
            row.addProperty("groupGenre", g.groupCate);
            row.addProperty("conference", g.meetingRunning() ? g.conference : "");
            list.add(row);
        }
        return ok(list);
    }

    private boolean siblingNamed(ChatStore.Account me, String parent, String name, String except) {
        for (Map.Entry<String, String[]> c : me.categories.entrySet()) {
            if (!c.getKey().equals(except) && parent.equals(c.getValue()[0]) && name.equals(c.getValue()[1])) {
                return true;
            }
        }
        return false;
    }

    private JsonObject createCategory(HttpCall call, ChatStore.Account me) {
        String name = call.field("cate_name").trim();
        String parent = call.field("parent_id").isEmpty() ? "0" : call.field("parent_id");
        if (name.isEmpty()) {
            return error("Please enter a category name");
        }
        if (!"0".equals(parent) && !me.categories.containsKey(parent)) {
            return error("Unknown category");
        }
        if (siblingNamed(me, parent, name, null)) {
            return error("A category with this name already exists");
        }
        String id = store.newId("c");
        me.categories.put(id, new String[]{parent, name});
        return ok(categoryRow(me, id));
    }

    private JsonObject renameCategory(HttpCall call, ChatStore.Account me) {
        String id = call.field("cate_id");
        String name = call.field("cate_name").trim();
        String[] c = me.categories.get(id);
        if (c == null) {
            return error("Unknown category");
        }
        if (name.isEmpty() || siblingNamed(me, c[0], name, id)) {
            return error(name.isEmpty() ? "Please enter a category name" : "A category with this name already exists");
        }
        c[1] = name;
        return ok(categoryRow(me, id));
    }

    private JsonObject removeCategory(HttpCall call, ChatStore.Account me) {
        String id = call.field("cate_id");
        String[] c = me.categories.remove(id);
        if (c == null) {
            return error("Unknown category");
        }
        for (String[] other : me.categories.values()) {
            if (id.equals(other[0])) {
                other[0] = c[0];
            }
        }
        for (Map.Entry<String, String> f : me.filing.entrySet()) {
            if (id.equals(f.getValue())) {
                f.setValue(c[0]);
            }
        }
        return ok(null);
    }

    private JsonObject fileGroups(HttpCall call, ChatStore.Account me) {
        String id = call.field("cate_id");
        if (!"0".equals(id) && !me.categories.containsKey(id)) {
            return error("Unknown category");
        }
        for (String gid : codes(call.field("group_ids"))) {
            ChatStore.Group g = store.groups.get(gid);
            if (g != null && g.members.containsKey(me.code)) {
                me.filing.put(gid, id);
            }
        }
        return ok(null);
    }

    private JsonObject unfileGroups(HttpCall call, ChatStore.Account me) {
        String id = call.field("cate_id");
        String parent = parentOf(me, id);
        for (String gid : codes(call.field("group_ids"))) {
            if (id.equals(me.filing.get(gid))) {
                me.filing.put(gid, parent);
            }
        }
        return ok(null);
    }

    private JsonObject setGroupCate(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null || !isAdmin(g, me.code)) {
            return error("Only the group's admins can do this");
        }
        g.groupCate = intField(call, "group_cate") == 1 ? 1 : 0;
        return ok(null);
    }

    private JsonObject searchPublicGroups(HttpCall call, ChatStore.Account me) {
        String key = call.field("keyword").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (ChatStore.Group g : store.groups.values()) {
            if (!g.standalone && g.groupCate == 1 && (key.isEmpty() || contains(g.name, key))) {
                list.add(store.groupJson(g, me.code));
            }
        }
        return ok(list);
    }

    private JsonObject popularGroupApp(HttpCall call, ChatStore.Account me) {
        JsonObject app = new JsonObject();
        app.addProperty("id", "public_groups");
        app.addProperty("name", "Public groups");
        app.addProperty("link", baseUrl(call) + "groups/public");
        app.addProperty("icon", "");
        app.addProperty("app_type", 1);
        return ok(app);
    }

    // ---- bulletins ----

    private void bulletinNotice(ChatStore.Group g, String type, ChatStore.Account me, String id, String content) {
        JsonObject notice = store.notice(type, null, g, content);
        notice.addProperty("scode", me.code);
        notice.addProperty("sname", me.username);
        notice.addProperty("msgid", id);
        notice.getAsJsonObject("body").addProperty("msgid", id);
        store.enqueue(notice, g.members.keySet());
    }

    private JsonObject bulletinList(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null) {
            return error("You are not a member of this group");
        }
        long last;
        try {
            last = call.field("last_time").isEmpty() ? 0 : Long.parseLong(call.field("last_time"));
        } catch (NumberFormatException e) {
            last = 0;
        }
        JsonArray items = new JsonArray();
        long lastCreate = 0;
        long lastUpdate = 0;
        for (JsonObject b : g.bulletins.values()) {
            lastCreate = Math.max(lastCreate, b.get("created_at").getAsLong());
            lastUpdate = Math.max(lastUpdate, b.get("updated_at").getAsLong());
            if (b.get("updated_at").getAsLong() > last) {
                items.add(b);
            }
        }
        JsonArray deleted = new JsonArray();
        for (Map.Entry<String, Long> d : g.deletedBulletins.entrySet()) {
            lastUpdate = Math.max(lastUpdate, d.getValue());
            if (d.getValue() > last) {
                deleted.add(d.getKey());
            }
        }
        JsonObject version = new JsonObject();
        version.addProperty("last_create", lastCreate);
        version.addProperty("last_update", lastUpdate);
        JsonObject payload = new JsonObject();
        payload.addProperty("id", g.id);
        payload.addProperty("create_time", System.currentTimeMillis());
        payload.add("bulletin", items);
        payload.add("delete", deleted);
        payload.add("sync_version", version);
        return ok(payload);
    }

    private JsonObject createBulletin(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        String content = call.field("content");
        if (g == null || !isAdmin(g, me.code)) {
            return error("Only the group's admins can publish bulletins");
        }
        if (content.trim().isEmpty()) {
            return error("Please enter the bulletin");
        }
        long now = System.currentTimeMillis();
        JsonObject b = new JsonObject();
        String id = store.newId("b");
        b.addProperty("id", id);
        b.addProperty("created_at", now);
        b.addProperty("updated_at", now);
        b.addProperty("group_id", g.id);
        b.addProperty("created_code", me.code);
        b.addProperty("content", content);
        b.addProperty("is_delete", 0);
        g.bulletins.put(id, b);
        bulletinNotice(g, "newbulletin", me, id, content);
        return ok(b);
    }

    private JsonObject editBulletin(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        JsonObject b = g == null ? null : g.bulletins.get(call.field("bulletin_id"));
        if (g == null || !isAdmin(g, me.code) || b == null) {
            return error(b == null ? "This bulletin does not exist" : "Only the group's admins can edit bulletins");
        }
        if (call.field("content").trim().isEmpty()) {
            return error("Please enter the bulletin");
        }
        b.addProperty("content", call.field("content"));
        b.addProperty("updated_at", System.currentTimeMillis());
        bulletinNotice(g, "updatebulletin", me, b.get("id").getAsString(), call.field("content"));
        return ok(b);
    }

    private JsonObject deleteBulletin(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null || !isAdmin(g, me.code)) {
            return error("Only the group's admins can delete bulletins");
        }
        List<String> removed = new ArrayList<>();
        for (String id : codes(call.field("bulletin_ids"))) {
            if (g.bulletins.remove(id) != null) {
                g.deletedBulletins.put(id, System.currentTimeMillis());
                removed.add(id);
            }
        }
        bulletinNotice(g, "delbulletin", me, String.join(",", removed), "");
        return ok(null);
    }

    // ---- invitation links ----

    private JsonObject inviteUrlPayload(HttpCall call, ChatStore.Group g) {
        if (g.inviteToken == null) {
            g.inviteToken = store.newToken();
        }
        return map("url", baseUrl(call) + "group/invite?token=" + g.inviteToken + "&group_id=" + g.id, "token",
                g.inviteToken);
    }

    private JsonObject groupInviteUrl(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        return g == null ? error("You are not a member of this group") : ok(inviteUrlPayload(call, g));
    }

    private JsonObject resetGroupInviteUrl(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = memberGroup(call, me);
        if (g == null || !isAdmin(g, me.code)) {
            return error("Only the group's admins can reset the link");
        }
        g.inviteToken = store.newToken();
        return ok(inviteUrlPayload(call, g));
    }

    private ChatStore.Group groupByToken(String token) {
        for (ChatStore.Group g : store.groups.values()) {
            if (token != null && !token.isEmpty() && token.equals(g.inviteToken)) {
                return g;
            }
        }
        return null;
    }

    private static boolean needsApproval(ChatStore.Group g) {
        return g.groupCate != 1 && (g.config & 2) != 0;
    }

    /** Joins at once ({"joined": 1}) or, for a group needing approval, asks its owner and admins ({"joined": 0}). */
    private JsonObject joinOrRequest(ChatStore.Group g, ChatStore.Account me, String inviteCode) {
        if (g.members.containsKey(me.code)) {
            return ok("You are already a member", map("joined", "1", "group_id", g.id));
        }
        if (!needsApproval(g)) {
            g.members.put(me.code, 0);
            store.enqueue(store.notice("gadd", null, g, me.username), g.members.keySet());
            return ok("Joined", map("joined", "1", "group_id", g.id));
        }
        for (Map.Entry<String, Integer> m : g.members.entrySet()) {
            if (m.getValue() >= 5) {
                ChatStore.Invite apply = new ChatStore.Invite(store.newId("r"), "gapply", me.code, m.getKey());
                apply.groupId = g.id;
                apply.reason = inviteCode;
                store.invites.put(apply.requestId, apply);
                JsonObject notice = store.notice("gapply", m.getKey(), null, me.username);
                notice.getAsJsonObject("body").addProperty("requestid", apply.requestId);
                enqueueAndRelay(notice, List.of(m.getKey()));
            }
        }
        return ok("Your request waits for the admins", map("joined", "0", "group_id", g.id));
    }

    private JsonObject joinGroupByToken(HttpCall call, ChatStore.Account me) {
        ChatStore.Group g = groupByToken(call.field("token"));
        if (g == null) {
            return error("invitation expired");
        }
        return joinOrRequest(g, me, "");
    }

    /** With a token: as joinGroupByToken; without: the group by id, invited by invite_code (a member's code). */
    private JsonObject requestJoinGroup(HttpCall call, ChatStore.Account me) {
        String token = call.field("token");
        ChatStore.Group g = token.isEmpty() ? store.groups.get(call.field("group_id")) : groupByToken(token);
        if (g == null || g.standalone) {
            return error(token.isEmpty() ? "This group does not exist" : "invitation expired");
        }
        return joinOrRequest(g, me, call.field("invite_code"));
    }

    /** The page of a group invitation link: hands the group to the app's JS bridge (jsVanish.joinGroupChat). */
    private byte[] groupInvitePage(String token) {
        ChatStore.Group g;
        synchronized (store) {
            g = groupByToken(token);
        }
        String body;
        if (g == null) {
            body = "<p>This invitation has expired.</p>";
        } else {
            JsonObject info = new JsonObject();
            info.addProperty("group_id", g.id);
            info.addProperty("group_name", g.name);
            info.addProperty("user_in_group", 0);
            info.addProperty("group_cate", g.groupCate);
            info.addProperty("avatar", g.avatar);
            info.addProperty("token", token);
            info.addProperty("invite_type", 1);
            String json = info.toString().replace("</", "<\\/");
            body = "<p>" + g.name.replaceAll("[<>&\"]", "") + "</p><script>\n"
                    + "var groupInfo = " + json + ";\n"
                    + "function onAuthorized(result) { jsVanish.joinGroupChat(JSON.stringify(groupInfo)); }\n"
                    + "if (window.jsVanish) { jsVanish.startToAuthorize('onAuthorized'); }\n</script>";
        }
        return ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- team membership ----

    private static int teamRole(ChatStore.Team team, String code) {
        if (!team.members.contains(code)) {
            return -1;
        }
        Integer role = team.roles.get(code);
        if (role == null) {
            // the first member made the team
            role = team.members.iterator().next().equals(code) ? 10 : 0;
        }
        return role;
    }

    private ChatStore.Team memberTeam(HttpCall call, ChatStore.Account me) {
        ChatStore.Team team = store.teams.get(call.field("dept_id"));
        return team != null && team.members.contains(me.code) ? team : null;
    }

    private JsonObject quitDept(HttpCall call, ChatStore.Account me) {
        ChatStore.Team team = memberTeam(call, me);
        if (team == null) {
            return error("You are not in this team");
        }
        if (teamRole(team, me.code) == 10 && team.members.size() > 1) {
            return error("Please hand the team over before leaving it");
        }
        team.members.remove(me.code);
        team.roles.remove(me.code);
        for (Organisation.Dept d : organisation.depts.values()) {
            if (team.id.equals(organisation.root(d).id)) {
                d.members.remove(me.code);
            }
        }
        return ok("You left the team", null);
    }

    private JsonObject removeDeptMember(HttpCall call, ChatStore.Account me) {
        ChatStore.Team team = memberTeam(call, me);
        String code = call.field("user_code");
        if (team == null || teamRole(team, me.code) < 7 || teamRole(team, code) >= teamRole(team, me.code)) {
            return error("You may not remove this member");
        }
        team.members.remove(code);
        team.roles.remove(code);
        team.inactive.remove(code);
        for (Organisation.Dept d : organisation.depts.values()) {
            if (team.id.equals(organisation.root(d).id)) {
                d.members.remove(code);
            }
        }
        return ok("Removed", null);
    }

    private JsonObject reinviteDeptMember(HttpCall call, ChatStore.Account me) {
        ChatStore.Team team = memberTeam(call, me);
        ChatStore.Account a = store.byCode(call.field("user_code"));
        if (team == null || teamRole(team, me.code) < 7 || a == null) {
            return error(a == null ? "This user does not exist" : "Only the team's admins can do this");
        }
        ChatStore.Invite invite = new ChatStore.Invite(store.newId("r"), "company", me.code, a.code);
        invite.companyId = team.id;
        invite.deptId = team.id;
        store.invites.put(invite.requestId, invite);
        JsonObject notice = store.notice("dinv", a.code, null, me.username);
        notice.getAsJsonObject("body").addProperty("requestid", invite.requestId);
        store.enqueue(notice, List.of(a.code));
        if (a.email != null) {
            store.mails.put(a.email, me.username + " invites you to the team " + (team.name == null ? team.id : team.name));
        }
        return ok("The invitation was sent again", null);
    }

    private JsonObject reactivateDeptMember(HttpCall call, ChatStore.Account me) {
        ChatStore.Team team = memberTeam(call, me);
        String code = call.field("user_code");
        if (team == null || teamRole(team, me.code) < 7 || !team.members.contains(code)) {
            return error("Only the team's admins can do this");
        }
        team.inactive.remove(code);
        for (Organisation.Dept d : organisation.depts.values()) {
            int[] m = d.members.get(code);
            if (m != null && team.id.equals(organisation.root(d).id)) {
                m[1] = 1;
            }
        }
        return ok("Reactivated", null);
    }

    /** The caller's teams as DeptSelfPojo rows (the team is its root department). */
    private JsonObject teamList(HttpCall call, ChatStore.Account me) {
        JsonArray list = new JsonArray();
        for (ChatStore.Team team : store.teams.values()) {
            if (!team.members.contains(me.code)) {
                continue;
            }
            String name = team.name == null ? team.id : team.name;
            JsonObject o = new JsonObject();
            o.addProperty("dept_id", team.id);
            o.addProperty("dept_name", name);
            o.addProperty("dept_avatar", team.logo);
            o.addProperty("parent_id", "0");
            o.addProperty("count", team.members.size());
            o.addProperty("company_id", team.id);
            o.addProperty("company_name", name);
            o.addProperty("code", me.code);
            o.addProperty("username", me.username);
            o.addProperty("role", teamRole(team, me.code));
            o.addProperty("is_exist", 1);
            o.addProperty("is_belong", 1);
            o.addProperty("activated", team.inactive.contains(me.code) ? 0 : 1);
            o.addProperty("depth", 1);
            o.addProperty("role_depth", 0);
            o.addProperty("viewable", 1);
            o.addProperty("company_auth", teamRole(team, me.code) >= 7 ? 1 : 0);
            Organisation.Dept d = organisation.depts.get(team.id);
            if (d != null) {
                o.addProperty("description", d.description);
                o.addProperty("dept_avatar", d.avatar);
                o.addProperty("group_id", d.groupId);
                o.addProperty("sub_group", d.subGroup);
            }
            list.add(o);
        }
        return ok(list);
    }

    // ---- cloud drive ----

    /** The drive of group_id ("" = the caller's own); null when the caller is not in that group. */
    private Map<String, JsonObject> drive(String groupId, ChatStore.Account me) {
        String code;
        if (groupId == null || groupId.isEmpty()) {
            code = "u" + me.code;
        } else {
            ChatStore.Group g = store.groups.get(groupId);
            if (g == null || !g.members.containsKey(me.code)) {
                return null;
            }
            code = groupId;
        }
        return store.drives.computeIfAbsent(code, k -> new LinkedHashMap<>());
    }

    private static long used(Map<String, JsonObject> drive) {
        long used = 0;
        for (JsonObject f : drive.values()) {
            used += f.get("origin_file_size").getAsLong();
        }
        return used;
    }

    private JsonObject cloudList(HttpCall call, ChatStore.Account me) {
        Map<String, JsonObject> drive = drive(call.field("group_id"), me);
        if (drive == null) {
            return error("You are not a member of this group");
        }
        String parent = call.field("parent_id").isEmpty() ? "0" : call.field("parent_id");
        int page = Math.max(intField(call, "page"), 1);
        int size = 50;
        List<JsonObject> files = new ArrayList<>();
        for (JsonObject f : drive.values()) {
            if (parent.equals(f.get("parent_file_id").getAsString())) {
                files.add(f);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < files.size() && i < page * size; i++) {
            list.add(files.get(i));
        }
        return ok(list);
    }

    private JsonObject cloudInfo(HttpCall call, ChatStore.Account me) {
        String groupId = call.field("group_id");
        Map<String, JsonObject> drive = drive(groupId, me);
        if (drive == null) {
            return error("You are not a member of this group");
        }
        JsonObject info = new JsonObject();
        info.addProperty("code", groupId.isEmpty() ? me.code : groupId);
        info.addProperty("drive_type", groupId.isEmpty() ? 0 : 1);
        info.addProperty("total_space_size", ChatStore.DRIVE_SPACE);
        info.addProperty("used_space_size", used(drive));
        int fresh = 0;
        for (JsonObject f : drive.values()) {
            if (!me.code.equals(f.get("sender_code").getAsString())
                    && System.currentTimeMillis() - f.get("upload_time").getAsLong() < TimeUnit.DAYS.toMillis(1)) {
                fresh++;
            }
        }
        info.addProperty("new_file_count", fresh);
        return ok(info);
    }

    private JsonObject cloudDelete(HttpCall call, ChatStore.Account me) {
        Map<String, JsonObject> drive = drive(call.field("group_id"), me);
        JsonObject f = drive == null ? null : drive.get(call.field("file_id"));
        if (f == null) {
            return error("This file does not exist");
        }
        String groupId = call.field("group_id");
        if (!groupId.isEmpty() && !me.code.equals(f.get("sender_code").getAsString())
                && !isAdmin(store.groups.get(groupId), me.code)) {
            return error("Only the file's sender or the group's admins can delete it");
        }
        List<String> gone = new ArrayList<>();
        gone.add(f.get("file_id").getAsString());
        for (int i = 0; i < gone.size(); i++) {
            for (JsonObject child : drive.values()) {
                if (gone.get(i).equals(child.get("parent_file_id").getAsString())) {
                    gone.add(child.get("file_id").getAsString());
                }
            }
        }
        for (String id : gone) {
            drive.remove(id);
        }
        return ok("Deleted", null);
    }

    private JsonObject cloudRename(HttpCall call, ChatStore.Account me) {
        Map<String, JsonObject> drive = drive(call.field("group_id"), me);
        JsonObject f = drive == null ? null : drive.get(call.field("file_id"));
        if (f == null || call.field("filename").trim().isEmpty()) {
            return error(f == null ? "This file does not exist" : "Please enter a name");
        }
        f.addProperty("filename", call.field("filename").trim());
        return ok("Renamed", null);
    }

    private JsonObject newCloudFile(Map<String, JsonObject> drive, ChatStore.Account me, String parent, String name, String md5,
                                    long size, int type, int from, String url) {
        JsonObject f = new JsonObject();
        String id = store.newId("cf");
        f.addProperty("file_id", id);
        f.addProperty("parent_file_id", parent == null || parent.isEmpty() ? "0" : parent);
        f.addProperty("md5", md5);
        f.addProperty("filename", name);
        f.addProperty("origin_file_size", size);
        f.addProperty("filetype", type);
        f.addProperty("upload_time", System.currentTimeMillis());
        f.addProperty("file_state", 0);
        f.addProperty("file_from", from);
        f.addProperty("description", "");
        f.addProperty("url", url);
        f.addProperty("sender_code", me.code);
        drive.put(id, f);
        return f;
    }

    private JsonObject cloudAdd(HttpCall call, ChatStore.Account me) {
        Map<String, JsonObject> drive = drive(call.field("group_id"), me);
        if (drive == null) {
            return error("You are not a member of this group");
        }
        long size;
        try {
            size = Long.parseLong(call.field("origin_file_size").trim());
        } catch (NumberFormatException e) {
            size = 0;
        }
        if (used(drive) + size > ChatStore.DRIVE_SPACE) {
            return error("full");
        }
        if (call.field("filename").trim().isEmpty()) {
            return error("Please enter a name");
        }
        return ok(newCloudFile(drive, me, call.field("parent_id"), call.field("filename").trim(), call.field("md5"), size,
                intField(call, "filetype"), intField(call, "file_from"), call.field("url")));
    }

    private JsonObject cloudSave(HttpCall call, ChatStore.Account me) {
        Map<String, JsonObject> mine = drive("", me);
        long size;
        try {
            size = Long.parseLong(call.field("origin_file_size").trim());
        } catch (NumberFormatException e) {
            size = 0;
        }
        String url = call.field("url");
        String name = call.field("filename");
        String md5 = call.field("md5");
        Map<String, JsonObject> from = call.field("from_group_id").isEmpty() ? null : drive(call.field("from_group_id"), me);
        JsonObject source = from == null ? null : from.get(call.field("file_id"));
        if (source != null) {
            url = url.isEmpty() ? source.get("url").getAsString() : url;
            name = name.isEmpty() ? source.get("filename").getAsString() : name;
            size = size == 0 ? source.get("origin_file_size").getAsLong() : size;
            md5 = md5.isEmpty() ? source.get("md5").getAsString() : md5;
        }
        if (url.isEmpty()) {
            return error("This file does not exist");
        }
        if (used(mine) + size > ChatStore.DRIVE_SPACE) {
            return error("full");
        }
        return ok("Saved", newCloudFile(mine, me, "0", name, md5, size, source == null ? 0 : source.get("filetype").getAsInt(),
                1, url));
    }

    private JsonObject cloudUrl(HttpCall call, ChatStore.Account me) {
        Map<String, JsonObject> drive = drive(call.field("group_id"), me);
        JsonObject f = drive == null ? null : drive.get(call.field("file_id"));
        return f == null ? error("This file does not exist") : ok(map("url", f.get("url").getAsString()));
    }
}
