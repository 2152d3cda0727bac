/*
 * Process-wide holder of a conference's media state: one dispatcher per kind of SDK event, the
 * local and remote video views, the camera and screen-share flags, the conference entity and the
 * participant session. The SDK forwarders in this package fetch the dispatcher they need from
 * getInstance() on each callback and skip the event when it is null. release() tears everything
 * down and drops the singleton, so the next getInstance() builds a fresh manager with new
 * dispatchers and default flags.
 */
package com.telnevio.weldefen.main.media;

import com.telnevio.weldefen.main.data.conference.entity.ConferenceEntity;
import com.telnevio.weldefen.main.listener.dispatch.ConnectionStateDispatcher;
import com.telnevio.weldefen.main.listener.dispatch.LocalPeerDispatcher;
import com.telnevio.weldefen.main.listener.dispatch.MuteStateDispatcher;
import com.telnevio.weldefen.main.listener.dispatch.PeerEventDispatcher;
import com.telnevio.weldefen.main.listener.dispatch.ProducerEventDispatcher;
import com.telnevio.weldefen.main.listener.dispatch.RoomListenerList;
import com.telnevio.weldefen.main.listener.dispatch.ScoreDispatcher;
import com.telnevio.weldefen.main.listener.dispatch.StatsListenerList;
import com.telnevio.weldefen.main.listener.dispatch.StatsReportDispatcher;
import com.telnevio.weldefen.main.listener.dispatch.StateFlagDispatcher;
import com.telnevio.weldefen.main.listener.dispatch.VolumeDispatcher;
import com.telnevio.weldefen.main.participant.update.ParticipantUpdateStrategy;
import com.telnevio.weldefen.main.widget.SurfaceViewRendererWrapper;

import java.util.HashMap;
import java.util.Map;

public class MediaSessionManager {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance that
     * another thread published.
     */
    private static volatile MediaSessionManager instance;

    /**
     * Starts as true and is flipped by ZendaNexFacade.changeCam after each camera switch.
     */
    private boolean frontCamera = true;

    private boolean screenSharing;

    /**
     * All dispatchers are created along with the manager and stay non-null until release() sets
     * them to null.
     */
    private ConnectionStateDispatcher connectionStateHandler = new ConnectionStateDispatcher();

    private StateFlagDispatcher cameraHandler = new StateFlagDispatcher();

    private ProducerEventDispatcher producersHandler = new ProducerEventDispatcher();

    private StatsListenerList peersHandler = new StatsListenerList();

    private MuteStateDispatcher capabilitiesHandler = new MuteStateDispatcher();

    private PeerEventDispatcher consumersHandler = new PeerEventDispatcher();

    private RoomListenerList networkStatsHandler = new RoomListenerList();

    private LocalPeerDispatcher joinRoomHandler = new LocalPeerDispatcher();

    private ScoreDispatcher spatialLayerHandler = new ScoreDispatcher();

    private StatsReportDispatcher consumerQualityHandler = new StatsReportDispatcher();

    private VolumeDispatcher consumerScoreHandler = new VolumeDispatcher();

    private SurfaceViewRendererWrapper localVideoView;

    /**
     * Created on demand by getRemoteVideoViews and cleared on release.
     */
    private Map<String, SurfaceViewRendererWrapper> remoteVideoViews;

    private ConferenceEntity conference;

    /**
     * Created lazily by getSession and released in release().
     */
    private ParticipantUpdateStrategy session;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads that both saw null from each building a manager.
     */
    public static MediaSessionManager getInstance() {
        if (instance == null) {
            synchronized (MediaSessionManager.class) {
                if (instance == null) {
                    instance = new MediaSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each dispatcher and the session is released once and then nulled, so a repeated call on the
     * same object finds nulls and skips them. The conference entity and the two flags are left as
     * they are; they go away with the instance.
     */
    public synchronized void release() {
        if (connectionStateHandler != null) {
            connectionStateHandler.release();
            connectionStateHandler = null;
        }
        if (cameraHandler != null) {
            cameraHandler.release();
            cameraHandler = null;
        }
        if (producersHandler != null) {
            producersHandler.release();
            producersHandler = null;
        }
        if (peersHandler != null) {
            peersHandler.release();
            peersHandler = null;
        }
        if (capabilitiesHandler != null) {
            capabilitiesHandler.release();
            capabilitiesHandler = null;
        }
        if (consumersHandler != null) {
            consumersHandler.release();
            consumersHandler = null;
        }
        if (networkStatsHandler != null) {
            networkStatsHandler.release();
            networkStatsHandler = null;
        }
        if (joinRoomHandler != null) {
            joinRoomHandler.release();
            joinRoomHandler = null;
        }
        if (spatialLayerHandler != null) {
            spatialLayerHandler.release();
            spatialLayerHandler = null;
        }
        if (consumerQualityHandler != null) {
            consumerQualityHandler.release();
            consumerQualityHandler = null;
        }
        if (consumerScoreHandler != null) {
            consumerScoreHandler.release();
            consumerScoreHandler = null;
        }
        if (session != null) {
            session.release();
            session = null;
        }
        // The map is cleared before it is dropped, so any code still holding it sees it empty.
        if (remoteVideoViews != null) {
            remoteVideoViews.clear();
            remoteVideoViews = null;
        }
        if (localVideoView != null) {
            localVideoView = null;
        }

        // Locks on the class as getInstance does, so a concurrent getInstance either returns this
        // instance before the reset or creates a new one after it.
        synchronized (MediaSessionManager.class) {
            instance = null;
        }
    }

    public void setLocalVideoView(SurfaceViewRendererWrapper view) {
        this.localVideoView = view;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setScreenSharing(boolean screenSharing) {
        this.screenSharing = screenSharing;
    }

    /**
     * The dispatcher getters return null once release() has run on this instance, which is why
     * every forwarder checks for null.
     */
    public StateFlagDispatcher getCameraHandler() {
        return cameraHandler;
    }

    public ConnectionStateDispatcher getConnectionStateHandler() {
        return connectionStateHandler;
    }

    public PeerEventDispatcher getConsumersHandler() {
        return consumersHandler;
    }

    public SurfaceViewRendererWrapper getLocalVideoView() {
        return localVideoView;
    }

    public LocalPeerDispatcher getJoinRoomHandler() {
        return joinRoomHandler;
    }

    public MuteStateDispatcher getCapabilitiesHandler() {
        return capabilitiesHandler;
    }

    /**
     * Creates an empty ConferenceEntity on first access, so callers never get null; this lazy
     * creation is not synchronized.
     */
    public ConferenceEntity getConference() {
        if (null == conference) {
            conference = new ConferenceEntity();
        }
        return conference;
    }

    /**
     * Same lazy pattern: a session is created on first use, including after release() on this
     * instance.
     */
    public ParticipantUpdateStrategy getSession() {
        if (null == session) {
            session = new ParticipantUpdateStrategy();
        }
        return session;
    }

    public VolumeDispatcher getConsumerScoreHandler() {
        return consumerScoreHandler;
    }

    public ProducerEventDispatcher getProducersHandler() {
        return producersHandler;
    }

    public ScoreDispatcher getSpatialLayerHandler() {
        return spatialLayerHandler;
    }

    public StatsReportDispatcher getConsumerQualityHandler() {
        return consumerQualityHandler;
    }

    /**
     * Returns the live map, not a copy, so the entries callers put in are the ones release()
     * clears.
     */
    public Map<String, SurfaceViewRendererWrapper> getRemoteVideoViews() {
        if (null == remoteVideoViews) {
            remoteVideoViews = new HashMap<>();
        }
        return remoteVideoViews;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isScreenSharing() {
        return screenSharing;
    }
}
