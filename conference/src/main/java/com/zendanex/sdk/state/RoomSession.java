/*
 * Process-wide store for the current room: the listeners the application registers, the local
 * participant, room info, and the consumer, peer and producer collections. Listener setters only
 * record references. The collection getters create each collection on first use and hand it the
 * currently stored listener on every call. clear() drops the singleton, so the next getInstance()
 * starts with no listeners and no state.
 */
package com.zendanex.sdk.state;

import com.zendanex.sdk.listener.ChatListener;
import com.zendanex.sdk.listener.CmdListener;
import com.zendanex.sdk.listener.ConnectionStateListener;
import com.zendanex.sdk.listener.ConsumersListener;
import com.zendanex.sdk.listener.MessageListener;
import com.zendanex.sdk.listener.PeersListener;
import com.zendanex.sdk.listener.ProducersListener;
import com.zendanex.sdk.listener.RoomListener;
import com.zendanex.sdk.listener.SessionListener;

import org.zendanex.droid.lib.model.Consumers;
import org.zendanex.droid.lib.model.Me;
import org.zendanex.droid.lib.model.Peers;
import org.zendanex.droid.lib.model.Producers;
import org.zendanex.droid.lib.model.RoomInfo;

public class RoomSession {
    /**
     * Set to null by clear(). Code still holding the earlier RoomSession keeps using it, together
     * with its listeners and collections.
     */
    private static RoomSession instance;

    private ConnectionStateListener connectionStateListener;

    private RoomListener roomListener;

    private Me me;

    private SessionListener sessionListener;

    private ProducersListener producersListener;

    private PeersListener peersListener;

    private ChatListener chatListener;

    /**
     * Has no getter. It reaches the Consumers collection only when getConsumers() runs, and the
     * peer and producer listeners work the same way.
     */
    private ConsumersListener consumersListener;

    private CmdListener cmdListener;

    private MessageListener messageListener;

    private Consumers consumers;

    private Peers peers;

    private Producers producers;

    private RoomInfo roomInfo;

    /**
     * Replaces only the static reference and does not touch the old session's listeners or
     * collections.
     */
    public static void clear() {
        instance = null;
    }

    /**
     * The inner null check under the class lock keeps two threads that both saw null from creating
     * separate sessions.
     */
    public static RoomSession getInstance() {
        if (instance == null) {
            synchronized (RoomSession.class) {
                if (instance == null) {
                    instance = new RoomSession();
                }
            }
        }
        return instance;
    }

    public void setConnectionStateListener(ConnectionStateListener connectionStateListener) {
        this.connectionStateListener = connectionStateListener;
    }

    public void setRoomListener(RoomListener roomListener) {
        this.roomListener = roomListener;
    }

    public void setCmdListener(CmdListener cmdListener) {
        this.cmdListener = cmdListener;
    }

    public void setConsumersListener(ConsumersListener consumersListener) {
        this.consumersListener = consumersListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    public void setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    public void setPeersListener(PeersListener peersListener) {
        this.peersListener = peersListener;
    }

    public void setProducersListener(ProducersListener producersListener) {
        this.producersListener = producersListener;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public void setMe(Me me) {
        this.me = me;
    }

    public RoomListener getRoomListener() {
        return roomListener;
    }

    public CmdListener getCmdListener() {
        return cmdListener;
    }

    public ConnectionStateListener getConnectionStateListener() {
        return connectionStateListener;
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }

    public Me getMe() {
        return me;
    }

    public ChatListener getChatListener() {
        return chatListener;
    }

    public SessionListener getSessionListener() {
        return sessionListener;
    }

    /**
     * The stored listener, null included, is passed to the collection on every call. A later
     * setConsumersListener therefore reaches the collection only when this getter next runs.
     */
    public Consumers getConsumers() {
        if (consumers == null) {
            consumers = new Consumers();
        }
        consumers.setConsumersChangedListener(consumersListener);
        return consumers;
    }

    /**
     * Same lazy creation and listener hand-off as getConsumers, using peersListener.
     */
    public Peers getPeers() {
        if (peers == null) {
            peers = new Peers();
        }
        peers.setPeersChangedListener(peersListener);
        return peers;
    }

    /**
     * Same lazy creation and listener hand-off as getConsumers, using producersListener.
     */
    public Producers getProducers() {
        if (producers == null) {
            producers = new Producers();
        }
        producers.setProducersChangedListener(producersListener);
        return producers;
    }

    /**
     * Unlike the collections, room info is never created here, so it is null until setRoomInfo is
     * called.
     */
    public RoomInfo getRoomInfo() {
        return roomInfo;
    }
}
