// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: the room client.
package org.zendanex.droid.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zendanex.droid.Consumer;
import org.zendanex.droid.Logger;
import org.zendanex.droid.Producer;
import org.zendanex.droid.lib.model.Consumers;
import org.zendanex.droid.lib.model.Me;
import org.zendanex.droid.lib.model.Notify;
import org.zendanex.droid.lib.model.Peer;
import org.zendanex.droid.lib.model.Peers;
import org.zendanex.droid.lib.model.Producers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One peer's membership of one room. Camera, microphone and media transport are a stand-in
 * device (no frames travel); the signalling is real: join, leave, producer pause/resume/close and
 * the room's events go over HTTP to the signalling server ({base}/room/..., long-polled events),
 * and every room change reaches the listeners on the main thread. Each other peer's producer gets
 * a consumer here. Round-trip figures come from timed {base}/ping requests.
 */
public class RoomClient {
    private static final String TAG = "RoomClient";
    /** How long one events request may wait on the server, in ms. */
    static final int POLL_WAIT_MS = 5000;
    private static final int FAILURES_BEFORE_DISCONNECTED = 3;

    private static volatile SignalServer signalServer;
    private static volatile RoomClient current;

    private final Context appContext;
    private final String roomId;
    private final String peerId;
    private final String displayName;
    private final RoomOptions options;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final Peers peers = new Peers();
    private final Producers producers = new Producers();
    private final Consumers consumers = new Consumers();
    private volatile Me me;

    private RoomEvents.OnConnectionState connectionStateListener;
    private RoomEvents.OnJoinRoom joinRoomListener;
    private RoomEvents.OnCameraInProgress cameraInProgressListener;
    private RoomEvents.OnNotify notifyListener;
    private RoomEvents.OnMediaCapabilities mediaCapabilitiesCallback;
    private RoomEvents.OnCmdNotification cmdNotificationListener;

    private volatile String baseUrl;
    private volatile long lastSeq;
    private volatile boolean joined;
    private volatile boolean closed;
    private Thread poller;
    private RoomEvents.OnConnectionState.ConnectionState state = RoomEvents.OnConnectionState.ConnectionState.NEW;

    private final AtomicInteger pingsSent = new AtomicInteger();
    private final AtomicInteger pingsLost = new AtomicInteger();

    public RoomClient(Context appContext, String roomId, String peerId, String displayName, RoomOptions options) {
        this.appContext = appContext;
        this.roomId = roomId;
        this.peerId = peerId;
        this.displayName = displayName;
        this.options = options == null ? new RoomOptions() : options;
        current = this;
    }

    /** Where every RoomClient signals; read at join. */
    public static void setSignalServer(SignalServer server) {
        signalServer = server;
    }

    /** The RoomClient made last and not yet closed, or null. */
    public static RoomClient getCurrent() {
        return current;
    }

    // ---- listeners ----

    public void setConnectionStateListener(RoomEvents.OnConnectionState listener) {
        this.connectionStateListener = listener;
    }

    public void setJoinRoomListener(RoomEvents.OnJoinRoom listener) {
        this.joinRoomListener = listener;
    }

    public void setCameraInProgressListener(RoomEvents.OnCameraInProgress listener) {
        this.cameraInProgressListener = listener;
    }

    public void setNotifyListener(RoomEvents.OnNotify listener) {
        this.notifyListener = listener;
    }

    public void setProducersChangedListener(RoomEvents.OnProducers listener) {
        producers.setProducersChangedListener(listener);
    }

    public void setPeersChangedListener(RoomEvents.OnPeers listener) {
        peers.setPeersChangedListener(listener);
    }

    public void setMediaCapabilitiesCallback(RoomEvents.OnMediaCapabilities callback) {
        this.mediaCapabilitiesCallback = callback;
    }

    public void setConsumersChangedListener(RoomEvents.OnConsumers listener) {
        consumers.setConsumersChangedListener(listener);
    }

    public void setCmdNotificationListener(RoomEvents.OnCmdNotification listener) {
        this.cmdNotificationListener = listener;
    }

    // ---- state ----

    public String getRoomId() {
        return roomId;
    }

    public String getPeerId() {
        return peerId;
    }

    public Producers getProducers() {
        return producers;
    }

    public Consumers getConsumers() {
        return consumers;
    }

    public boolean isJoined() {
        return joined && !closed;
    }

    public boolean isClosed() {
        return closed;
    }

    // ---- room ----

    public void join() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                doJoin();
            }
        });
    }

    private void doJoin() {
        if (closed) {
            return;
        }
        postState(RoomEvents.OnConnectionState.ConnectionState.CONNECTING);
        SignalServer server = signalServer;
        if (server == null) {
            fail("join no signal server configured");
            return;
        }
        baseUrl = (server.isSecure() ? "https://" : "http://") + server.getServerAddress();
        try {
            JSONObject body = new JSONObject();
            body.put("roomId", roomId);
            body.put("peerId", peerId);
            body.put("displayName", displayName);
            // The stand-in device always offers a microphone and a camera; the options only
            // choose whether they start live.
            body.put("produceAudio", true);
            body.put("produceVideo", true);
            final JSONObject answer = request("POST", "/room/join", body, 15000);
            lastSeq = answer.optLong("seq");
            me = new Me(peerId, displayName);
            joined = true;
            final JSONArray myProducers = answer.optJSONArray("producers");
            final JSONArray otherPeers = answer.optJSONArray("peers");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (closed) {
                        return;
                    }
                    setState(RoomEvents.OnConnectionState.ConnectionState.CONNECTED);
                    if (myProducers != null) {
                        for (int i = 0; i < myProducers.length(); i++) {
                            JSONObject p = myProducers.optJSONObject(i);
                            producers.addProducer(new Producer(p.optString("id"), p.optString("kind"), p.optBoolean("paused")));
                        }
                    }
                    if (mediaCapabilitiesCallback != null) {
                        mediaCapabilitiesCallback.onCanSendMic(producers.getProducerByKind("audio") != null);
                        mediaCapabilitiesCallback.onCanSendCam(producers.getProducerByKind("video") != null);
                    }
                    if (joinRoomListener != null) {
                        joinRoomListener.onJoinSuccess(me);
                    }
                    if (otherPeers != null) {
                        for (int i = 0; i < otherPeers.length(); i++) {
                            addRemotePeer(otherPeers.optJSONObject(i));
                        }
                    }
                }
            });
            if (!options.isProduceAudio()) {
                setOwnProducerPaused("audio", true);
            }
            if (!options.isProduceVideo()) {
                setOwnProducerPaused("video", true);
            }
            startPolling();
        } catch (Exception e) {
            fail("join failed: " + e.getMessage());
        }
    }

    private void fail(final String message) {
        Logger.e(TAG, message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setState(RoomEvents.OnConnectionState.ConnectionState.FAILURE);
                if (notifyListener != null) {
                    notifyListener.onNotify(new Notify("error", message));
                }
            }
        });
    }

    /** Leaves the room: closes own producers, tells the server, stops the event polling. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (current == this) {
            current = null;
        }
        if (poller != null) {
            poller.interrupt();
        }
        final boolean wasJoined = joined;
        joined = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (!wasJoined || baseUrl == null) {
                    return;
                }
                for (Producer producer : producers.getAllProducers()) {
                    try {
                        postProducer(producer.getId(), "close");
                    } catch (Exception e) {
                        Logger.e(TAG, "close producer " + producer.getId() + " failed: " + e.getMessage());
                    }
                    producer.close();
                }
                try {
                    JSONObject body = new JSONObject();
                    body.put("roomId", roomId);
                    body.put("peerId", peerId);
                    request("POST", "/room/leave", body, 10000);
                } catch (Exception e) {
                    Logger.e(TAG, "leave failed: " + e.getMessage());
                }
            }
        });
        worker.shutdown();
        for (Consumers.ConsumerWrapper wrapper : consumers.getAllConsumers()) {
            wrapper.getConsumer().close();
        }
        setState(RoomEvents.OnConnectionState.ConnectionState.CLOSED);
    }

    // ---- own media ----

    public void muteMic(boolean notifyServer) {
        setOwnProducerPaused("audio", true);
    }

    public void unmuteMic(boolean notifyServer) {
        setOwnProducerPaused("audio", false);
    }

    /** Pauses the camera producer; force pauses it even while a camera switch is running. */
    public void pauseCam(boolean notifyServer, boolean force) {
        setOwnProducerPaused("video", true);
    }

    public void resumeCam(boolean notifyServer) {
        setOwnProducerPaused("video", false);
    }

    /** Switches between the front and back camera of the stand-in device. */
    public void changeCam() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraInProgressListener != null) {
                    cameraInProgressListener.onCameraInProgress(true);
                    cameraInProgressListener.onCameraInProgress(false);
                }
            }
        });
    }

    public void setMaxSpatialLayer(int spatialLayer) {
    }

    private void setOwnProducerPaused(final String kind, final boolean paused) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Producer producer = producers.getProducerByKind(kind);
                if (producer == null || closed) {
                    Logger.e(TAG, "no " + kind + " producer to " + (paused ? "pause" : "resume"));
                    return;
                }
                try {
                    postProducer(producer.getId(), paused ? "pause" : "resume");
                } catch (Exception e) {
                    Logger.e(TAG, "producer " + producer.getId() + " failed: " + e.getMessage());
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        producers.setProducerPaused(producer.getId(), paused);
                        if (mediaCapabilitiesCallback != null) {
                            if ("audio".equals(kind)) {
                                mediaCapabilitiesCallback.onMuteChanged(paused);
                            } else {
                                mediaCapabilitiesCallback.onPauseChanged(paused);
                            }
                        }
                    }
                });
            }
        });
    }

    private void postProducer(String producerId, String action) throws Exception {
        JSONObject body = new JSONObject();
        body.put("roomId", roomId);
        body.put("peerId", peerId);
        body.put("producerId", producerId);
        body.put("action", action);
        request("POST", "/room/producer", body, 10000);
    }

    // ---- consumers ----

    /** Pauses the receiving of a consumer here; the producing peer is not told. */
    public void pauseConsumer(final Consumer consumer) {
        setConsumerPausedLocally(consumer, true);
    }

    public void resumeConsumer(final Consumer consumer) {
        setConsumerPausedLocally(consumer, false);
    }

    private void setConsumerPausedLocally(final Consumer consumer, final boolean paused) {
        if (consumer == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumers.setConsumerPaused(consumer.getId(), paused, "local");
            }
        });
    }

    // ---- statistics ----

    /** Times one {base}/ping round trip in ms; -1 when it fails. */
    public long ping() {
        if (baseUrl == null) {
            return -1;
        }
        pingsSent.incrementAndGet();
        long start = System.nanoTime();
        try {
            request("GET", "/ping", null, 5000);
            return Math.max(0L, (System.nanoTime() - start) / 1000000L);
        } catch (Exception e) {
            pingsLost.incrementAndGet();
            return -1;
        }
    }

    private int score() {
        int sent = pingsSent.get();
        if (sent == 0) {
            return 0;
        }
        return Math.max(0, 10 - Math.round(10f * pingsLost.get() / sent));
    }

    private JSONObject statsEntry(String id, String kind, long rtt) throws Exception {
        JSONObject entry = new JSONObject();
        entry.put("id", id);
        entry.put("kind", kind);
        entry.put("type", "outbound-rtp");
        if (rtt >= 0) {
            entry.put("roundTripTime", rtt);
        }
        entry.put("packetCount", pingsSent.get());
        entry.put("packetsLost", pingsLost.get());
        entry.put("bitrate", 0);
        entry.put("score", score());
        return entry;
    }

    /** Stats of one own producer, measured now: roundTripTime (ms), packetCount, packetsLost, score. */
    public String getProducerStats(String producerId) {
        long rtt = ping();
        try {
            Producer producer = producers.getProducer(producerId);
            return statsEntry(producerId, producer == null ? "" : producer.getKind(), rtt).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * Stats of every other peer's media, measured now: {peerId:{"audio":[..],"video":[..]}}. All
     * media passes through the server, so the timed round trip to it stands for every peer.
     */
    public String getAllProducerStats() {
        long rtt = ping();
        JSONObject all = new JSONObject();
        try {
            for (Consumers.ConsumerWrapper wrapper : consumers.getAllConsumers()) {
                Consumer consumer = wrapper.getConsumer();
                JSONObject peerStats = all.optJSONObject(consumer.getPeerId());
                if (peerStats == null) {
                    peerStats = new JSONObject();
                    all.put(consumer.getPeerId(), peerStats);
                }
                JSONArray kindStats = peerStats.optJSONArray(consumer.getKind());
                if (kindStats == null) {
                    kindStats = new JSONArray();
                    peerStats.put(consumer.getKind(), kindStats);
                }
                kindStats.put(statsEntry(consumer.getId(), consumer.getKind(), rtt));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getAllProducerStats " + e.getMessage());
        }
        return all.toString();
    }

    /**
     * The stats of a producer's path, measured now: [{"currentRoundTripTime": seconds}], and for
     * the microphone a media-source entry whose audioLevel is 0.5 while it produces, else 0.
     */
    public String getTransportStats(Producer producer) {
        long rtt = ping();
        JSONArray array = new JSONArray();
        try {
            JSONObject pair = new JSONObject();
            pair.put("type", "candidate-pair");
            pair.put("producerId", producer == null ? "" : producer.getId());
            if (rtt >= 0) {
                pair.put("currentRoundTripTime", rtt / 1000.0);
            }
            array.put(pair);
            if (producer != null && "audio".equals(producer.getKind())) {
                JSONObject source = new JSONObject();
                source.put("type", "media-source");
                source.put("kind", "audio");
                source.put("audioLevel", producer.isPaused() || producer.isClosed() ? 0 : 0.5);
                array.put(source);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getTransportStats " + e.getMessage());
        }
        return array.toString();
    }

    // ---- events ----

    private void startPolling() {
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                pollEvents();
            }
        }, "RoomClient-events-" + peerId);
        poller.setDaemon(true);
        poller.start();
    }

    private void pollEvents() {
        int failures = 0;
        while (!closed) {
            try {
                String query = "/room/events?roomId=" + enc(roomId) + "&peerId=" + enc(peerId) + "&after=" + lastSeq
                        + "&wait=" + POLL_WAIT_MS;
                JSONObject answer = request("GET", query, null, POLL_WAIT_MS + 10000);
                if (failures >= FAILURES_BEFORE_DISCONNECTED) {
                    postState(RoomEvents.OnConnectionState.ConnectionState.CONNECTED);
                }
                failures = 0;
                JSONArray events = answer.optJSONArray("events");
                if (events == null) {
                    continue;
                }
                for (int i = 0; i < events.length(); i++) {
                    final JSONObject event = events.getJSONObject(i);
                    lastSeq = Math.max(lastSeq, event.optLong("seq"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleEvent(event.optString("type"), event.optJSONObject("data"));
                        }
                    });
                }
            } catch (Exception e) {
                if (closed) {
                    break;
                }
                failures++;
                Logger.e(TAG, "events failed (" + failures + "): " + e.getMessage());
                if (failures == FAILURES_BEFORE_DISCONNECTED) {
                    postState(RoomEvents.OnConnectionState.ConnectionState.DISCONNECTED);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
    }

    /** Runs on the main thread. */
    void handleEvent(String type, JSONObject data) {
        if (closed || data == null) {
            return;
        }
        Logger.d(TAG, "event " + type + " " + data);
        if ("newPeer".equals(type)) {
            addRemotePeer(data);
        } else if ("peerClosed".equals(type)) {
            String closedPeerId = data.optString("peerId");
            for (Consumers.ConsumerWrapper wrapper : consumers.getAllConsumers()) {
                if (closedPeerId.equals(wrapper.getConsumer().getPeerId())) {
                    consumers.removeConsumer(wrapper.getConsumer().getId());
                }
            }
            peers.removePeer(closedPeerId);
        } else if ("newProducer".equals(type)) {
            addConsumer(data.optString("peerId"), data.optString("producerId"), data.optString("kind"), false);
        } else if ("producerClosed".equals(type)) {
            Consumers.ConsumerWrapper wrapper = consumers.getConsumerByProducerId(data.optString("producerId"));
            if (wrapper != null) {
                Peer peer = peers.getPeer(wrapper.getConsumer().getPeerId());
                if (peer != null) {
                    peer.getConsumerIds().remove(wrapper.getConsumer().getId());
                }
                consumers.removeConsumer(wrapper.getConsumer().getId());
            }
        } else if ("producerPaused".equals(type) || "producerResumed".equals(type)) {
            Consumers.ConsumerWrapper wrapper = consumers.getConsumerByProducerId(data.optString("producerId"));
            if (wrapper != null) {
                consumers.setConsumerPaused(wrapper.getConsumer().getId(), "producerPaused".equals(type), "remote");
            }
        } else if ("cmd".equals(type)) {
            if (cmdNotificationListener != null) {
                cmdNotificationListener.onCmdNotification(data);
            }
        } else if (notifyListener != null) {
            notifyListener.onNotify(new Notify("info", type + " " + data));
        }
    }

    private void addRemotePeer(JSONObject peerJson) {
        if (peerJson == null) {
            return;
        }
        String id = peerJson.optString("id");
        if (peers.getPeer(id) == null) {
            peers.addPeer(new Peer(id, peerJson.optString("displayName")));
        }
        JSONArray peerProducers = peerJson.optJSONArray("producers");
        if (peerProducers != null) {
            for (int i = 0; i < peerProducers.length(); i++) {
                JSONObject p = peerProducers.optJSONObject(i);
                addConsumer(id, p.optString("id"), p.optString("kind"), p.optBoolean("paused"));
            }
        }
    }

    private void addConsumer(String producerPeerId, String producerId, String kind, boolean paused) {
        if (consumers.getConsumerByProducerId(producerId) != null) {
            return;
        }
        Consumer consumer = new Consumer("consumer-" + producerId, producerId, producerPeerId, kind, paused);
        Peer peer = peers.getPeer(producerPeerId);
        if (peer != null) {
            peer.getConsumerIds().add(consumer.getId());
        }
        consumers.addConsumer(consumer);
        if (paused) {
            consumers.setConsumerPaused(consumer.getId(), true, "remote");
        }
    }

    private void postState(final RoomEvents.OnConnectionState.ConnectionState newState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!closed) {
                    setState(newState);
                }
            }
        });
    }

    private void setState(RoomEvents.OnConnectionState.ConnectionState newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (connectionStateListener != null) {
            connectionStateListener.onConnectionStateChanged(newState);
        }
    }

    // ---- HTTP ----

    private static String enc(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private JSONObject request(String method, String path, JSONObject body, int readTimeoutMs) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(readTimeoutMs);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : readAll(in);
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + text);
            }
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
