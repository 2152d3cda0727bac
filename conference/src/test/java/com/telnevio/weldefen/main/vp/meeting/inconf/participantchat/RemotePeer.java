/*
 * Drives one extra meeting member over plain HTTP so a test can act as a second participant beside
 * the app. The visitor sign-in fills code and token, and later calls depend on them: code is the
 * peer id or member code in every request, and token goes as a header on each later form post.
 * Form posts go to the conference service paths and JSON calls to the room service paths; both
 * pass through read, which turns any status of 400 or above into an IOException. joinRoom must run
 * before producer, leaveRoom, sendCommand and readCommands, because it stores the room id, the
 * event cursor and the producer ids they use.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A second meeting member driven by plain HTTP against the stand-in server: it signs in as a
 * visitor, joins the meeting by invite id, joins the media room with its own producers, pauses or
 * resumes them, sends host-style commands through /conference/set and reads the commands relayed
 * to it from the room's event log.
 */
public final class RemotePeer {

    /**
     * Scheme, host and port prefix on the local host; each request path is appended to it.
     */
    private final String base;
    public final String name;
    /**
     * Member code taken from the sign-in payload; used as peerId in room calls and as both code
     * and codeList when creating a meeting.
     */
    public String code;
    /**
     * Auth token from the sign-in reply header; while it is null, post sends no auth header, and
     * json never sends it.
     */
    public String token;
    public String roomId;
    /**
     * Event cursor: it starts from the seq in the room/join reply and only grows, because
     * readCommands keeps the maximum seen, so each read asks only for newer events.
     */
    private long seq;
    /** kind ("audio"/"video") -> producer id made by the server. */
    public final Map<String, String> producers = new LinkedHashMap<>();
    /** Every "cmd" event relayed to this peer so far (the event's data). */
    public final List<JsonObject> commands = new ArrayList<>();
    /** How many of {@link #commands} HostMeeting.awaitCommand has already matched past. */
    public int awaited;

    /**
     * Private, so a peer can only come from visitor, which also fills code and token.
     */
    private RemotePeer(int port, String name) {
        this.base = "http://127.0.0.1:" + port;
        this.name = name;
    }

    /** Signs in as a visitor with its own device id (visitors-to-login). */
    public static RemotePeer visitor(int port, String deviceId, String name) throws IOException {
        RemotePeer peer = new RemotePeer(port, name);
        Map<String, String> form = new LinkedHashMap<>();
        form.put("accountId", deviceId);
        form.put("uuid", deviceId);
        // One-slot array so post can hand back a response header alongside the parsed body.
        String[] tokenOut = new String[1];
        JsonObject answer = peer.post("/weldefen-ms/user/visitors-to-login", form, tokenOut);
        // A reply without a payload object makes this line throw instead of leaving code null.
        peer.code = answer.getAsJsonObject("payload").get("code").getAsString();
        // If the reply has no such header this is null, and later posts go without auth.
        peer.token = tokenOut[0];
        return peer;
    }

    /** create-conference as this member (it becomes the host); returns the payload (ConferencePojo JSON). */
    public JsonObject createMeeting(String topic) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("code", code);
        // The creator's own code is also the only entry in the member list.
        form.put("codeList", code);
        form.put("conferenceName", topic);
        form.put("userConferenceName", name);
        JsonObject answer = post("/weldefen-ms/conference/create-conference", form, null);
        // A non-zero code means the server refused; the whole reply goes into the message so the
        // test report shows why.
        if (answer.get("code").getAsInt() != 0) {
            throw new AssertionError("create-conference failed: " + answer);
        }
        return answer.getAsJsonObject("payload");
    }

    /** join-conference by invite id; returns the payload (ConferencePojo JSON). */
    public JsonObject joinMeeting(String inviteId) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("conferenceInviteId", inviteId);
        form.put("userConferenceName", name);
        JsonObject answer = post("/weldefen-ms/conference/join-conference", form, null);
        if (answer.get("code").getAsInt() != 0) {
            throw new AssertionError("join-conference failed: " + answer);
        }
        return answer.getAsJsonObject("payload");
    }

    /** room/join with a microphone and/or camera. */
    public void joinRoom(String roomId, boolean audio, boolean video) throws IOException {
        // Kept for producer, leaveRoom, sendCommand and readCommands, which all name the room.
        this.roomId = roomId;
        JsonObject body = new JsonObject();
        body.addProperty("roomId", roomId);
        body.addProperty("peerId", code);
        body.addProperty("displayName", name);
        body.addProperty("produceAudio", audio);
        body.addProperty("produceVideo", video);
        JsonObject answer = json("POST", "/server-zendanex/room/join", body);
        // The join reply's seq becomes the starting cursor, so readCommands sees only events after
        // this join.
        seq = answer.get("seq").getAsLong();
        // One map entry per producer kind; with audio true and video false only "audio" is
        // present.
        for (JsonElement p : answer.getAsJsonArray("producers")) {
            JsonObject producer = p.getAsJsonObject();
            producers.put(producer.get("kind").getAsString(), producer.get("id").getAsString());
        }
    }

    /** room/producer pause|resume|close of this peer's producer of the given kind. */
    public void producer(String kind, String action) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("roomId", roomId);
        body.addProperty("peerId", code);
        // For a kind not produced at join, such as video after joinRoom(..., false), get returns
        // null and the field is sent as JSON null.
        body.addProperty("producerId", producers.get(kind));
        body.addProperty("action", action);
        json("POST", "/server-zendanex/room/producer", body);
    }

    public void leaveRoom() throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("roomId", roomId);
        body.addProperty("peerId", code);
        json("POST", "/server-zendanex/room/leave", body);
    }

    /** Posts a command the way the app does: setContent = {"method":"cmd","params":{room,rid,ext}}. */
    public JsonObject sendCommand(String extType, int extValue, int scope, String codeList) throws IOException {
        // Passes no new host code, so ext carries no new_host_code field.
        return sendCommand(extType, extValue, scope, codeList, null);
    }

    /** As above; newHostCode is set for "change_host". */
    public JsonObject sendCommand(String extType, int extValue, int scope, String codeList, String newHostCode)
            throws IOException {
        JsonObject ext = new JsonObject();
        // Optional fields are left out when null rather than sent empty; code_list below follows
        // the same rule.
        if (newHostCode != null) {
            ext.addProperty("new_host_code", newHostCode);
        }
        ext.addProperty("ext_type", extType);
        ext.addProperty("ext_value", extValue);
        ext.addProperty("scope", scope);
        if (codeList != null) {
            ext.addProperty("code_list", codeList);
        }
        JsonObject params = new JsonObject();
        params.addProperty("room", roomId);
        // room and rid both carry the same room id.
        params.addProperty("rid", roomId);
        params.add("ext", ext);
        JsonObject content = new JsonObject();
        content.addProperty("method", "cmd");
        content.add("params", params);
        Map<String, String> form = new LinkedHashMap<>();
        // The whole command travels as one JSON string in a single form field, URL-encoded by
        // post.
        form.put("setContent", content.toString());
        return post("/weldefen-ms/conference/set", form, null);
    }

    /** Reads the room events that arrived since the last read (no waiting) and keeps the commands. */
    public List<JsonObject> readCommands() throws IOException {
        // Room id and code are encoded so that any reserved characters in them cannot split the
        // query string.
        String query = "roomId=" + enc(roomId) + "&peerId=" + enc(code) + "&after=" + seq + "&wait=0";
        JsonObject answer = json("GET", "/server-zendanex/room/events?" + query, null);
        JsonArray events = answer.getAsJsonArray("events");
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            // The cursor moves past every event, command or not, so the next read does not fetch
            // non-command events again.
            seq = Math.max(seq, event.get("seq").getAsLong());
            if ("cmd".equals(event.get("type").getAsString())) {
                // Commands pile up across reads and are never cleared, so the returned list is the
                // full history, not just this batch.
                commands.add(event.getAsJsonObject("data"));
            }
        }
        return commands;
    }

    /** The last relayed command of this ext_type, or null. */
    public JsonObject lastCommand(String extType) throws IOException {
        readCommands();
        JsonObject found = null;
        // The scan covers the whole history and overwrites found each time, so the newest match
        // wins; after two commands of the same ext_type, the second is returned.
        for (JsonObject cmd : commands) {
            // Each kept command must carry ext.ext_type, or this line throws.
            if (extType.equals(cmd.getAsJsonObject("ext").get("ext_type").getAsString())) {
                found = cmd;
            }
        }
        return found;
    }

    // ---- plain HTTP ----

    private JsonObject post(String path, Map<String, String> form, String[] tokenOut) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            // The separator goes only between pairs, giving for example accountId=d&uuid=d.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // During the sign-in itself the token is still null, so that request carries no auth
        // header.
        if (token != null) {
            c.setRequestProperty("x-auth-token", token);
        }
        // Closing the stream ends the body before read asks for the response.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = read(c);
        // The header is copied only for callers that passed a slot.
        if (tokenOut != null) {
            tokenOut[0] = c.getHeaderField("x-auth-token");
        }
        return answer;
    }

    private JsonObject json(String method, String path, JsonObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        // GET calls pass null and send no body.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return read(c);
    }

    private static JsonObject read(HttpURLConnection c) throws IOException {
        int status = c.getResponseCode();
        // Error replies come on the error stream, which can be null; hence the null check below.
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(buf);
            in.close();
        }
        String text = buf.toString(StandardCharsets.UTF_8);
        // The body is read before throwing so the exception carries the server's error text.
        if (status >= 400) {
            throw new IOException("HTTP " + status + ": " + text);
        }
        // A successful reply must be a JSON object; an array or a non-JSON body makes this throw.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static String enc(String s) {
        // Form encoding in UTF-8; a space becomes '+'.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
