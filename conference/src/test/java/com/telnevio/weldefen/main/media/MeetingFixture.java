/*
 * Builds one meeting for the media tests. start signs in a visitor over HTTP, has a second peer
 * create the meeting, joins the app to it on the server, fills the app's AccountMemory and
 * conference params, and registers an EventRecorder. The test then calls hostJoinsRoom and
 * appJoins in the order it needs and drives the host with the HTTP helpers. It must call stop,
 * which unregisters the recorder and releases the app's room client, session and server. hostSeq,
 * the one non-final field, holds the highest event number the host has read, so each poll returns
 * only newer events.
 */
package com.telnevio.weldefen.main.media;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnevio.weldefen.main.data.account.Account;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.GoConfPageParams;
import com.telnevio.weldefen.main.vp.EntryTestSupport;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A meeting on the stand-in server with two peers: the app (a visitor signed in through the
 * server, in the meeting through its own RoomClient) and a second peer, the meeting's host, driven
 * by plain HTTP. Also records every EventBus event the app posts.
 */
final class MeetingFixture {
    final EntryTestSupport server;
    final String conferenceId;
    final String hostToken;
    final String hostCode;
    final String appCode;
    /**
     * A CopyOnWriteArrayList lets lastEvent iterate while EventBus posts from other threads append
     * to it.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();
    private final EventRecorder subscriber = new EventRecorder(events);
    /**
     * The host's event cursor: polls ask only for events after this seq.
     */
    private long hostSeq;

    /**
     * From the meeting array, index 1 is the conference id and index 2 the host's token; start
     * uses index 0 as the invite id.
     */
    private MeetingFixture(EntryTestSupport server, String[] meeting, String hostCode, String appCode) {
        this.server = server;
        this.conferenceId = meeting[1];
        this.hostToken = meeting[2];
        this.hostCode = hostCode;
        this.appCode = appCode;
    }

    /** Starts the server, signs the app in, has the second peer create a meeting, puts the app in it. */
    static MeetingFixture start() throws Exception {
        EntryTestSupport server = EntryTestSupport.start();
        // The meeting must exist before the app joins, because join-conference needs its invite
        // id.
        String[] meeting = server.otherPeerCreatesMeeting("Media test");
        // A fresh accountId on every run keeps each visitor distinct on the server. The answer
        // carries the body in login[0] and the token in login[1].
        String[] login = server.post("/weldefen-ms/user/visitors-to-login", null,
                "accountId", "app-" + System.nanoTime(), "uuid", "app-uuid", "isOversea", "0");
        // The account sits under "payload" in the login body and is mapped straight onto Account
        // with Gson.
        JsonObject payload = JsonParser.parseString(login[0]).getAsJsonObject().getAsJsonObject("payload");
        Account account = new Gson().fromJson(payload, Account.class);
        AccountMemory.getInstance().updateAccount(account, true);
        AccountMemory.getInstance().updateToken(login[1], true);
        // Joins the app to the meeting on the server side with its new token; the media room is
        // joined later in appJoins.
        server.post("/weldefen-ms/conference/join-conference", login[1], "code", account.getCode(),
                "conferenceInviteId", meeting[0], "userConferenceName", account.getUsername());
        MeetingFixture fixture = new MeetingFixture(server, meeting, hostCodeOf(server, meeting), account.getCode());
        GoConfPageParams params = new GoConfPageParams();
        params.setConfId(fixture.conferenceId);
        params.setConfInviteId(meeting[0]);
        params.setConfHostCode(fixture.hostCode);
        // Fills the conference params the app reads in the meeting with ids taken from the
        // server's meeting, including the host's code.
        MediaSessionManager.getInstance().getConference().setParams(params);
        // Registered last, so only events posted after setup are recorded.
        EventBus.getDefault().register(fixture.subscriber);
        return fixture;
    }

    private static String hostCodeOf(EntryTestSupport server, String[] meeting) throws Exception {
        // Reaches the server's meeting record by reflection: meeting(conferenceId), then
        // hostCode() on the result. A renamed method there shows up as NoSuchMethodException at
        // run time.
        Object info = server.server.getClass().getMethod("meeting", String.class).invoke(server.server, meeting[1]);
        return (String) info.getClass().getMethod("hostCode").invoke(info);
    }

    /** The app's RoomClient, made and joined the app's way (ZendaNexFacade), pointed at the server. */
    void appJoins() {
        // The SDK is initialised and its global config set before the room client is created, and
        // join then acts on that new client.
        ZendaNexFacade.initZendaNex(RuntimeEnvironment.getApplication());
        ZendaNexFacade.updateGlobalConfig();
        ZendaNexFacade.createRoomClient(conferenceId, ZendaNexFacade.createRoomOptions(false, true, true));
        ZendaNexFacade.join();
        // Joining completes asynchronously, so isJoined is polled for up to 10 s.
        if (!EntryTestSupport.idleUntil(() -> ZendaNexFacade.getRoomClient().isJoined(), 10000)) {
            throw new AssertionError("the app did not join the room");
        }
    }

    void stop() throws Exception {
        // EventBus.getDefault is shared across tests; without this, the old recorder would keep
        // collecting events.
        EventBus.getDefault().unregister(subscriber);
        ZendaNexFacade.releaseNetQualityChecker();
        ZendaNexFacade.destroyRoomClient();
        MediaSessionManager.getInstance().release();
        // The server stops last, after the app's clients that talk to it are released.
        server.stop();
    }

    <T> T lastEvent(Class<T> type) {
        // Scans from the newest end, so a type posted several times yields its latest event.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) {
                return type.cast(events.get(i));
            }
        }
        return null;
    }

    // ---- the second peer (the host), over HTTP ----

    JsonObject hostJoinsRoom() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("roomId", conferenceId);
        body.addProperty("peerId", hostCode);
        body.addProperty("displayName", "Host");
        body.addProperty("produceAudio", true);
        body.addProperty("produceVideo", true);
        JsonObject answer = media("POST", "/room/join", body);
        // Starts the cursor at the seq the join answer reports, so later polls skip anything from
        // before the join.
        hostSeq = answer.get("seq").getAsLong();
        return answer;
    }

    void hostLeavesRoom() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("roomId", conferenceId);
        body.addProperty("peerId", hostCode);
        media("POST", "/room/leave", body);
    }

    /** The host's pending room events (returns at once when there are some). */
    JsonObject hostEvents(int waitMs) throws Exception {
        JsonObject answer = media("GET", "/room/events?roomId=" + conferenceId + "&peerId=" + hostCode
                + "&after=" + hostSeq + "&wait=" + waitMs, null);
        // Moves the cursor to the largest seq seen; Math.max keeps it from moving back if events
        // come out of order.
        answer.getAsJsonArray("events").forEach(e -> hostSeq = Math.max(hostSeq, e.getAsJsonObject().get("seq").getAsLong()));
        return answer;
    }

    /** Collects the host's room events until one contains the text (or the time is up: a minute at least). */
    String hostEventsUntil(String text, long timeoutMs) throws Exception {
        StringBuilder all = new StringBuilder();
        // For example, a timeout of 5000 still gives a deadline of 60000 ms, although the loop
        // stops as soon as the text appears.
        long end = System.currentTimeMillis() + Math.max(timeoutMs, 60000);
        while (System.currentTimeMillis() < end && all.indexOf(text) < 0) {
            // Each poll waits up to 1000 ms when the host has nothing pending.
            all.append(hostEvents(1000));
        }
        return all.toString();
    }

    /** The host sends a command the app's way: /conference/set with setContent. */
    void hostSendsCommand(String extJson) throws Exception {
        // Both room and rid carry the conference id. extJson is inserted as-is, so it must be a
        // valid JSON object text.
        String content = "{\"method\":\"cmd\",\"params\":{\"room\":\"" + conferenceId + "\",\"rid\":\""
                + conferenceId + "\",\"ext\":" + extJson + "}}";
        String[] answer = server.post("/weldefen-ms/conference/set", hostToken, "setContent", content);
        // Any answer without "code":0 in its text, including another result code, counts as
        // refused.
        if (!answer[0].contains("\"code\":0")) {
            throw new AssertionError("command refused: " + answer[0]);
        }
    }

    JsonObject media(String method, String path, JsonObject body) throws Exception {
        // Every media call goes to the loopback server under /server-zendanex.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port
                + "/server-zendanex" + path).openConnection();
        c.setRequestMethod(method);
        // 15 s is longer than any wait the tests pass to /room/events, so a long poll ends before
        // the read times out.
        c.setReadTimeout(15000);
        // GET calls pass no body, so no output stream is opened for them.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // For 4xx and 5xx, HttpURLConnection.getInputStream throws, so the error stream is read
        // instead to keep the server's message.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (c.getResponseCode() >= 400) {
            throw new AssertionError(path + " -> " + c.getResponseCode() + " " + text);
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
