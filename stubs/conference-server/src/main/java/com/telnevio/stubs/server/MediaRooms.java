// Stands in for the conference backend's media signalling: rooms, peers, producers and the per-room event log read by long polls.
package com.telnevio.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class MediaRooms {

    /** A refusal answered as HTTP status + {"error":...}. */
    static final class SignalError extends Exception {
        final int status;

        SignalError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Producer {
        final String id;
        final String kind;
        boolean paused;

        Producer(String id, String kind) {
            this.id = id;
            this.kind = kind;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("kind", kind);
            json.addProperty("paused", paused);
            return json;
        }
    }

    static final class Peer {
        final String id;
        final String displayName;
        final Map<String, Producer> producers = new LinkedHashMap<>();

        Peer(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("displayName", displayName);
            json.add("producers", producersJson());
            return json;
        }

        JsonArray producersJson() {
            JsonArray array = new JsonArray();
            producers.values().forEach(p -> array.add(p.toJson()));
            return array;
        }
    }

    private static final class Event {
        final long seq;
        final String origin;
        final JsonObject json;

        Event(long seq, String origin, String type, JsonElement data) {
            this.seq = seq;
            this.origin = origin;
            this.json = new JsonObject();
            json.addProperty("seq", seq);
            json.addProperty("type", type);
            json.add("data", data);
        }
    }

    private static final class Room {
        final Map<String, Peer> peers = new LinkedHashMap<>();
        final List<Event> events = new ArrayList<>();

        long lastSeq() {
            return events.isEmpty() ? 0 : events.get(events.size() - 1).seq;
        }
    }

    private static final long MAX_WAIT_MS = 30_000;

    private final Map<String, Room> rooms = new HashMap<>();
    private final AtomicInteger nextProducer = new AtomicInteger(1);
    private volatile boolean stopped;

    JsonObject join(String roomId, String peerId, String displayName, boolean audio, boolean video) {
        Room room;
        synchronized (this) {
            room = rooms.computeIfAbsent(roomId, k -> new Room());
        }
        synchronized (room) {
            if (room.peers.containsKey(peerId)) { // a rejoin replaces the stale peer
                removePeer(room, peerId);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("seq", room.lastSeq());
            JsonArray others = new JsonArray();
            room.peers.values().forEach(p -> others.add(p.toJson()));
            answer.add("peers", others);
            Peer peer = new Peer(peerId, displayName);
            if (audio) {
                addProducer(peer, "audio");
            }
            if (video) {
                addProducer(peer, "video");
            }
            room.peers.put(peerId, peer);
            answer.add("producers", peer.producersJson());
            post(room, peerId, "newPeer", peer.toJson());
            return answer;
        }
    }

    void leave(String roomId, String peerId) throws SignalError {
        Room room = room(roomId);
        synchronized (room) {
            if (!room.peers.containsKey(peerId)) {
                throw new SignalError(404, "peer not in room");
            }
            removePeer(room, peerId);
        }
    }

    void producer(String roomId, String peerId, String producerId, String action) throws SignalError {
        Room room = room(roomId);
        synchronized (room) {
            Peer peer = room.peers.get(peerId);
            Producer producer = peer == null ? null : peer.producers.get(producerId);
            if (producer == null) {
                throw new SignalError(404, "unknown producer");
            }
            String type;
            switch (action) {
                case "pause":
                    producer.paused = true;
                    type = "producerPaused";
                    break;
                case "resume":
                    producer.paused = false;
                    type = "producerResumed";
                    break;
                case "close":
                    peer.producers.remove(producerId);
                    type = "producerClosed";
                    break;
                default:
                    throw new SignalError(400, "unknown action " + action);
            }
            post(room, peerId, type, producerData(peerId, producer));
        }
    }

    /** Events after the given seq not caused by this peer; waits up to waitMs while there are none. */
    JsonObject events(String roomId, String peerId, long after, long waitMs) throws SignalError, InterruptedException {
        Room room = room(roomId);
        long deadline = System.currentTimeMillis() + Math.min(Math.max(waitMs, 0), MAX_WAIT_MS);
        synchronized (room) {
            while (true) {
                JsonArray list = new JsonArray();
                for (Event event : room.events) {
                    if (event.seq > after && !event.origin.equals(peerId)) {
                        list.add(event.json);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (list.size() > 0 || left <= 0 || stopped) {
                    JsonObject answer = new JsonObject();
                    answer.add("events", list);
                    return answer;
                }
                room.wait(left);
            }
        }
    }

    /** Relays a host command ("cmd" event) to every peer of the room, the sender included; a room nobody joined yet is created. */
    void relayCmd(String roomId, JsonObject cmd) {
        Room room;
        synchronized (this) {
            room = rooms.computeIfAbsent(roomId, k -> new Room());
        }
        synchronized (room) {
            post(room, "", "cmd", cmd);
        }
    }

    List<String> peerIds(String roomId) {
        Room room;
        synchronized (this) {
            room = rooms.get(roomId);
        }
        if (room == null) {
            return new ArrayList<>();
        }
        synchronized (room) {
            return new ArrayList<>(room.peers.keySet());
        }
    }

    /** Wakes every waiting poll so the server can stop. */
    void stop() {
        stopped = true;
        List<Room> all;
        synchronized (this) {
            all = new ArrayList<>(rooms.values());
        }
        for (Room room : all) {
            synchronized (room) {
                room.notifyAll();
            }
        }
    }

    private synchronized Room room(String roomId) throws SignalError {
        Room room = rooms.get(roomId);
        if (room == null) {
            throw new SignalError(404, "unknown room");
        }
        return room;
    }

    private void removePeer(Room room, String peerId) {
        room.peers.remove(peerId);
        JsonObject data = new JsonObject();
        data.addProperty("peerId", peerId);
        post(room, peerId, "peerClosed", data);
    }

    private void addProducer(Peer peer, String kind) {
        Producer producer = new Producer("prod-" + nextProducer.getAndIncrement(), kind);
        peer.producers.put(producer.id, producer);
    }

    private static JsonObject producerData(String peerId, Producer producer) {
        JsonObject data = new JsonObject();
        data.addProperty("peerId", peerId);
        data.addProperty("producerId", producer.id);
        data.addProperty("kind", producer.kind);
        return data;
    }

    private static void post(Room room, String origin, String type, JsonElement data) {
        room.events.add(new Event(room.lastSeq() + 1, origin, type, data));
        room.notifyAll();
    }
}
