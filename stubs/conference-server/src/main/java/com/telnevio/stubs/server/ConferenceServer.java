// Stands in for the conference backend: serves config.json, the app's /weldefen-ms API and the media
// signalling under /server-zendanex, all in memory, on 127.0.0.1.
package com.telnevio.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConferenceServer {

    /** A log file the app uploaded (client-log/upload). accountCode is null when no one was logged in. */
    public record UploadedLog(String accountCode, String fileName, byte[] data) { }

    /** A report the app sent (user/report): the reportParam field as sent. */
    public record Report(String accountCode, String reportParam) { }

    /** A snapshot of one meeting. state: 1 not started, 2 in progress, 3 over. */
    public record MeetingInfo(String conferenceUri, String inviteId, String name, String hostCode, int state,
                              boolean locked, int confMute, List<String> memberCodes) { }

    private interface Api {
        JsonObject handle(HttpCall call, Accounts.Account caller) throws IOException;
    }

    private static final String API = "/weldefen-ms";
    private static final String MEDIA = "/server-zendanex";

    private final int requestedPort;
    private final Accounts accounts = new Accounts();
    private final Meetings meetings = new Meetings();
    private final MediaRooms rooms = new MediaRooms();
    private final Map<String, Api> openApis = new HashMap<>();
    private final Map<String, Api> loginApis = new HashMap<>();
    private final List<UploadedLog> uploadedLogs = Collections.synchronizedList(new ArrayList<>());
    private final List<Report> reports = Collections.synchronizedList(new ArrayList<>());
    private volatile int latestVersionCode;
    private volatile String latestVersionName;
    private volatile String latestContent;
    private volatile boolean latestForce;
    private volatile String latestDownloadUrl;
    private HttpServer server;
    private ExecutorService executor;

    public ConferenceServer(int port) {
        this.requestedPort = port;
        openApis.put(API + "/tool/send-sms", this::sendSms);
        openApis.put(API + "/user/phone-login", this::phoneLogin);
        openApis.put(API + "/user/visitors-to-login", this::visitorLogin);
        openApis.put(API + "/tool/app-update", this::appUpdate);
        openApis.put(API + "/client-log/upload", this::uploadLog);
        loginApis.put(API + "//user/logout", this::logout);
        loginApis.put(API + "/user/get-user-info", (call, me) -> ok(me.toJson()));
        loginApis.put(API + "/user/update-user-info", this::updateUserInfo);
        loginApis.put(API + "/user/change-avatar", this::changeAvatar);
        loginApis.put(API + "/user/report", this::report);
        loginApis.put(API + "/conference/conference-list-status",
                (call, me) -> ok(HttpCall.GSON.toJsonTree(meetings.states(call.field("conferenceUriList")))));
        loginApis.put(API + "/conference/create-conference", this::createConference);
        loginApis.put(API + "/conference/join-conference", this::joinConference);
        loginApis.put(API + "/conference/quit-conference", this::quitConference);
        loginApis.put(API + "/conference/get-member-list-server", this::memberList);
        loginApis.put(API + "/conference/set", this::setConference);
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "conference-server");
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

    public synchronized void stop() {
        rooms.stop();
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        ConferenceServer server = new ConferenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("conference server on 127.0.0.1:" + server.getPort());
    }

    // ---- Java API for tests ----

    /** The SMS code last issued for this phone number, or null. */
    public String smsCode(String phone) {
        return accounts.smsCode(phone);
    }

    public List<UploadedLog> getUploadedLogs() {
        return new ArrayList<>(uploadedLogs);
    }

    public List<Report> getReports() {
        return new ArrayList<>(reports);
    }

    /** Sets the newest app version: an app-update call with a lower innerVersion is told to update. */
    public void setLatestVersion(int versionCode, String versionName, String content, boolean force, String downloadUrl) {
        latestVersionName = versionName;
        latestContent = content;
        latestForce = force;
        latestDownloadUrl = downloadUrl;
        latestVersionCode = versionCode;
    }

    /** Makes this token unknown: the next call that needs login answers code 203. */
    public void expireToken(String token) {
        accounts.expireToken(token);
    }

    public void expireAll() {
        accounts.expireAll();
    }

    /** The meeting with this conferenceUri or invite id, or null. */
    public MeetingInfo meeting(String id) {
        synchronized (meetings) {
            Meetings.Meeting m = meetings.find(id);
            return m == null ? null : info(m);
        }
    }

    public List<MeetingInfo> meetings() {
        synchronized (meetings) {
            List<MeetingInfo> list = new ArrayList<>();
            meetings.all().forEach(m -> list.add(info(m)));
            return list;
        }
    }

    /** Peer ids (account codes) now in the media room of this conference. */
    public List<String> roomPeers(String roomId) {
        return rooms.peerIds(roomId);
    }

    private static MeetingInfo info(Meetings.Meeting m) {
        return new MeetingInfo(m.uri, m.inviteId, m.name, m.hostCode, m.state, m.lockRoom == 1, m.confMute,
                new ArrayList<>(m.members.keySet()));
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange exchange) {
        try {
            HttpCall call = new HttpCall(exchange);
            String path = call.path;
            if (path.equals("/config.json")) {
                call.sendJson(200, config());
            } else if (path.startsWith("/files/")) {
                byte[] data = accounts.file(path.substring("/files/".length()));
                call.send(data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
            } else if (path.startsWith(MEDIA + "/")) {
                media(call, path.substring(MEDIA.length()));
            } else if (openApis.containsKey(path)) {
                call.sendJson(200, openApis.get(path).handle(call, accounts.byToken(call.header("x-auth-token"))));
            } else if (loginApis.containsKey(path)) {
                Accounts.Account caller = accounts.byToken(call.header("x-auth-token"));
                call.sendJson(200, caller == null ? envelope(203, "Login expired, please log in again", null)
                        : loginApis.get(path).handle(call, caller));
            } else {
                call.sendJson(404, envelope(-1, "No such path: " + path, null));
            }
        } catch (Exception e) {
            try {
                JsonObject error = new JsonObject();
                error.addProperty("error", String.valueOf(e));
                byte[] data = HttpCall.GSON.toJson(error).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, data.length);
                exchange.getResponseBody().write(data);
            } catch (IOException ignored) {
                // the answer was already under way
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject config() {
        String self = "127.0.0.1:" + getPort();
        JsonObject servers = new JsonObject();
        servers.addProperty("web_server", self);
        servers.addProperty("web_file_server", self);
        servers.add("available_ip_list", HttpCall.GSON.toJsonTree(List.of(self)));
        servers.addProperty("sdk_media_service", self + MEDIA);
        servers.addProperty("sdk_media_server", self + MEDIA);
        servers.addProperty("sdk_main_server", "127.0.0.1");
        servers.addProperty("sdk_main_server_port", String.valueOf(getPort()));
        servers.addProperty("sdk_file_server", self);
        servers.addProperty("sdk_web_server", self);
        JsonObject answer = new JsonObject();
        answer.add("servers", servers);
        return answer;
    }

    static JsonObject envelope(int code, String message, JsonElement payload) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        json.add("payload", payload);
        return json;
    }

    private static JsonObject ok(JsonElement payload) {
        return envelope(0, "ok", payload);
    }

    private static JsonObject fail(String message) {
        return envelope(-1, message, null);
    }

    // ---- account and tool calls ----

    private JsonObject sendSms(HttpCall call, Accounts.Account caller) {
        String phone = call.field("phone").trim();
        if (phone.isEmpty()) {
            return fail("Please enter the phone number");
        }
        accounts.issueSmsCode(phone);
        return ok(null);
    }

    private JsonObject phoneLogin(HttpCall call, Accounts.Account caller) {
        Accounts.Account account = accounts.phoneLogin(call.field("phone").trim(), call.field("verifyCode").trim());
        if (account == null) {
            return fail("The verification code is wrong");
        }
        return loggedIn(call, account);
    }

    private JsonObject visitorLogin(HttpCall call, Accounts.Account caller) {
        String accountId = call.field("accountId");
        if (accountId.isEmpty()) {
            accountId = call.field("uuid");
        }
        if (accountId.isEmpty()) {
            return fail("Missing device id");
        }
        return loggedIn(call, accounts.visitorLogin(accountId));
    }

    private JsonObject loggedIn(HttpCall call, Accounts.Account account) {
        call.exchange.getResponseHeaders().set("x-auth-token", accounts.newToken(account));
        return ok(account.toJson());
    }

    private JsonObject logout(HttpCall call, Accounts.Account caller) {
        accounts.expireToken(call.header("x-auth-token"));
        return ok(null);
    }

    private JsonObject updateUserInfo(HttpCall call, Accounts.Account caller) {
        if (call.form.containsKey("userName")) {
            String name = call.field("userName").trim();
            if (name.isEmpty()) {
                return fail("The nickname must not be empty");
            }
            synchronized (accounts) {
                caller.username = name;
            }
        }
        return ok(null);
    }

    private JsonObject changeAvatar(HttpCall call, Accounts.Account caller) {
        HttpCall.Part image = call.parts.get("data");
        if (image == null || image.data.length == 0) {
            return fail("No image uploaded");
        }
        String name = "avatar-" + caller.code + "-" + System.nanoTime();
        accounts.storeFile(name, image.data);
        String url = "http://127.0.0.1:" + getPort() + "/files/" + name;
        synchronized (accounts) {
            caller.avatar = url;
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("url", url);
        return ok(payload);
    }

    private JsonObject report(HttpCall call, Accounts.Account caller) {
        reports.add(new Report(caller.code, call.field("reportParam")));
        return ok(null);
    }

    private JsonObject uploadLog(HttpCall call, Accounts.Account caller) {
        HttpCall.Part file = call.parts.get("file");
        if (file == null) {
            return fail("No file uploaded");
        }
        uploadedLogs.add(new UploadedLog(caller == null ? null : caller.code, file.fileName, file.data));
        return ok(null);
    }

    private JsonObject appUpdate(HttpCall call, Accounts.Account caller) {
        int current;
        try {
            current = Integer.parseInt(call.field("innerVersion").trim());
        } catch (NumberFormatException e) {
            return fail("Bad version");
        }
        int latest = latestVersionCode;
        boolean newer = latest > current;
        JsonObject info = new JsonObject();
        info.addProperty("isNeedUpdate", newer ? 1 : 0);
        info.addProperty("isForceUpdate", newer && latestForce ? 1 : 0);
        info.addProperty("version", newer ? latestVersionName : null);
        info.addProperty("innerVersion", String.valueOf(newer ? latest : current));
        info.addProperty("content", newer ? latestContent : null);
        info.addProperty("downloadUrl", newer ? latestDownloadUrl : null);
        info.addProperty("updateType", 1);
        return ok(info);
    }

    // ---- meeting calls ----

    private JsonObject createConference(HttpCall call, Accounts.Account caller) {
        String nickname = call.field("userConferenceName").trim();
        Meetings.JoinResult result = meetings.create(caller, call.field("conferenceName").trim(),
                nickname.isEmpty() ? caller.username : nickname, call.field("userConferenceId").trim());
        synchronized (meetings) {
            return ok(result.meeting.toJson(result.member));
        }
    }

    private JsonObject joinConference(HttpCall call, Accounts.Account caller) {
        Meetings.JoinResult result = meetings.join(caller, call.field("conferenceInviteId"),
                call.field("userConferenceName").trim());
        if (result.meeting == null) {
            return envelope(result.errorCode, result.error, null);
        }
        synchronized (meetings) {
            return ok(result.meeting.toJson(result.member));
        }
    }

    private JsonObject quitConference(HttpCall call, Accounts.Account caller) {
        boolean known = meetings.quit(caller, call.field("conferenceUri"), "1".equals(call.field("isCloseRoom").trim()));
        return known ? ok(null) : fail("The meeting does not exist");
    }

    private JsonObject memberList(HttpCall call, Accounts.Account caller) {
        JsonElement list = meetings.memberList(call.field("conferenceUri"), call.field("codeList"), accounts);
        return list == null ? fail("The meeting does not exist") : ok(list);
    }

    /** setContent = {"method":"cmd","params":{"room","rid","ext":{...}}}: applied to the meeting, relayed to its room. */
    private JsonObject setConference(HttpCall call, Accounts.Account caller) {
        JsonObject content;
        try {
            content = JsonParser.parseString(call.field("setContent")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return fail("Bad setContent");
        }
        JsonObject params = content.has("params") && content.get("params").isJsonObject()
                ? content.getAsJsonObject("params") : null;
        if (!"cmd".equals(content.has("method") ? content.get("method").getAsString() : "") || params == null
                || !params.has("room") || !params.has("ext") || !params.get("ext").isJsonObject()) {
            return fail("Bad setContent");
        }
        String room = params.get("room").getAsString();
        if (!meetings.apply(room, params.getAsJsonObject("ext"))) {
            return fail("The meeting does not exist");
        }
        JsonObject cmd = params.deepCopy();
        cmd.addProperty("sid", caller.code);
        rooms.relayCmd(room, cmd);
        return ok(null);
    }

    // ---- media signalling ----

    private void media(HttpCall call, String path) throws IOException {
        try {
            if (path.equals("/ping")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("time", System.currentTimeMillis());
                call.sendJson(200, answer);
                return;
            }
            if (path.equals("/room/events")) {
                call.sendJson(200, rooms.events(need(call.query, "roomId"), need(call.query, "peerId"),
                        number(call.query.get("after")), number(call.query.get("wait"))));
                return;
            }
            JsonObject body = call.jsonBody();
            if (body == null || !"POST".equals(call.method)) {
                throw new MediaRooms.SignalError(400, "expected a POST with a JSON body");
            }
            String roomId = need(body, "roomId");
            String peerId = need(body, "peerId");
            switch (path) {
                case "/room/join":
                    String name = body.has("displayName") ? body.get("displayName").getAsString() : peerId;
                    call.sendJson(200, rooms.join(roomId, peerId, name, flag(body, "produceAudio"), flag(body, "produceVideo")));
                    break;
                case "/room/leave":
                    rooms.leave(roomId, peerId);
                    call.sendJson(200, new JsonObject());
                    break;
                case "/room/producer":
                    rooms.producer(roomId, peerId, need(body, "producerId"), need(body, "action"));
                    call.sendJson(200, new JsonObject());
                    break;
                default:
                    throw new MediaRooms.SignalError(404, "no such path " + path);
            }
        } catch (MediaRooms.SignalError e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            call.sendJson(e.status, error);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String need(Map<String, String> query, String key) throws MediaRooms.SignalError {
        String value = query.get(key);
        if (value == null || value.isEmpty()) {
            throw new MediaRooms.SignalError(400, "missing " + key);
        }
        return value;
    }

    private static String need(JsonObject body, String key) throws MediaRooms.SignalError {
        if (!body.has(key) || body.get(key).isJsonNull() || body.get(key).getAsString().isEmpty()) {
            throw new MediaRooms.SignalError(400, "missing " + key);
        }
        return body.get(key).getAsString();
    }

    private static boolean flag(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonPrimitive() && body.get(key).getAsBoolean();
    }

    private static long number(String value) throws MediaRooms.SignalError {
        try {
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new MediaRooms.SignalError(400, "not a number: " + value);
        }
    }
}
