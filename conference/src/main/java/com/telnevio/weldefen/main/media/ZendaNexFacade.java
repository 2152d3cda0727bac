/*
 * Wraps the ZendaNex SDK in static calls. Setup runs once at application start in the order
 * initZendaNex, updateDebugConfigure, updateGlobalConfig. A conference then builds options with
 * createRoomOptions, creates the client with createRoomClient, which wires the forwarders in this
 * package, and calls join. Camera, microphone and consumer commands act on whichever client
 * createRoomClient stored last, and destroyRoomClient closes it. The network quality monitor is
 * built lazily and rebound to the current client on each access; its listeners feed
 * MediaSessionManager dispatchers.
 */
package com.telnevio.weldefen.main.media;

import android.content.Context;

import com.zendanex.sdk.ZendaNexConfig;
import com.zendanex.sdk.ZendaNexManager;
import com.zendanex.sdk.config.ServerConfig;
import com.zendanex.sdk.debug.DebugConfig;
import com.zendanex.sdk.netquality.NetQualityMonitor;
import com.zendanex.sdk.netquality.check.PeerCodeMapGenerator;
import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.serverinfo.ServerInfoMemory;

import org.zendanex.droid.Producer;
import org.zendanex.droid.lib.RoomClient;
import org.zendanex.droid.lib.RoomOptions;
import org.zendanex.droid.lib.model.Consumers;
import org.webrtc.VideoTrack;

/**
 * Static entry point to the ZendaNex SDK. It holds the single current RoomClient and the network
 * quality monitor. Most commands log an error and return when no client exists.
 */
public class ZendaNexFacade {

    /**
     * Public and static: set by createRoomClient, cleared by destroyRoomClient, and read by every
     * command and by the quality monitor.
     */
    public static RoomClient roomClient;

    /**
     * Built on the first getNetQualityChecker call and dropped by releaseNetQualityChecker.
     */
    private static NetQualityMonitor netQualityChecker;

    /**
     * The room code and nickname are read from AccountMemory at call time. Assigning the new
     * client to roomClient replaces any previous reference, so later commands act on this client.
     */
    public static RoomClient createRoomClient(String roomId, RoomOptions opts) {
        Logger.debug("ZendaNexEngine", "createRoomClient roomId=" + roomId);
        String code = AccountMemory.getInstance().getCode();
        String nickname = AccountMemory.getInstance().getUsername();
        roomClient = new RoomClient(BaseApplication.getInstance(), roomId, code, nickname, opts);
        //媒体服务基本回调函数
        roomClient.setConnectionStateListener(new ConnectionStateForwarder());
        // JoinRoomForwarder both notifies the local-peer dispatcher and adds the local peer's id
        // to the participant session.
        roomClient.setJoinRoomListener(new JoinRoomForwarder());
        roomClient.setCameraInProgressListener(new CameraProgressForwarder());
        roomClient.setNotifyListener(new NotifyForwarder());
        roomClient.setProducersChangedListener(new ProducersForwarder());
        roomClient.setPeersChangedListener(new PeersForwarder());
        roomClient.setMediaCapabilitiesCallback(new CapabilitiesForwarder());
        roomClient.setConsumersChangedListener(new ConsumersForwarder());
        roomClient.setCmdNotificationListener(new MediaCmdForwarder());
        return roomClient;
    }

    /**
     * The flags are applied through RoomOptions' chained setters and are also logged at debug
     * level.
     */
    public static RoomOptions createRoomOptions(boolean isForceTcp, boolean isProduceAudio, boolean isProduceVideo) {
        Logger.debug("ZendaNexEngine", "createRoomOptions forceTcp=" + isForceTcp + ",produceAudio=" + isProduceAudio + ",produceVideo=" + isProduceVideo);
        RoomOptions opts = new RoomOptions();
        opts.setForceTcp(isForceTcp).setProduceAudio(isProduceAudio).setProduceVideo(isProduceVideo);
        return opts;
    }

    public static Consumers.ConsumerWrapper findConsumerWrapper(String consumerId) {
        return ZendaNexConfig.findConsumerWrapper(consumerId);
    }

    public static VideoTrack getVideoTrackForProducer(Producer videoProducer) {
        return ZendaNexConfig.getProducerVideoTrack(videoProducer);
    }


    public static VideoTrack getVideoTrackForConsumer(Consumers.ConsumerWrapper consumerWrapper) {
        return ZendaNexConfig.getConsumerVideoTrack(consumerWrapper);
    }

    /**
     * frontCamera is toggled here after changeCam rather than by an SDK callback, so it tracks the
     * facing only if it started in sync. From the default true, one call leaves it false and a
     * second call returns it to true.
     */
    public static void changeCam() {
        Logger.debug("ZendaNexEngine", "changeCam");
        if (roomClient == null) {
            Logger.error("ZendaNexEngine", "changeCam must create RoomClient be fore>error!");
            return;
        }
        roomClient.changeCam();
        boolean frontCamera = MediaSessionManager.getInstance().isFrontCamera();
        MediaSessionManager.getInstance().setFrontCamera(!frontCamera);
    }

    /**
     * The value is passed straight to the client; no range check is made here.
     */
    public static void setMaxSpatialLayer(final int spatialLayer) {
        if (roomClient == null) {
            Logger.error("ZendaNexEngine", "setMaxSpatialLayer must create RoomClient be fore>error!");
            return;
        }
        roomClient.setMaxSpatialLayer(spatialLayer);
    }

    /**
     * Uses the application context, so the SDK keeps no reference to an activity or other
     * short-lived context.
     */
    public static void initZendaNex(Context context) {
        Logger.debug("ZendaNexEngine", "initZendaNex");
        ZendaNexManager.init(context.getApplicationContext());
    }

    /**
     * Goes through getNetQualityChecker, so registering a generator also creates the monitor if
     * needed and binds it to the current client.
     */
    public static void addListener(PeerCodeMapGenerator peerCodeMapGenerator) {
        getNetQualityChecker().addPeerCodeMapGenerator(peerCodeMapGenerator);
    }

    /**
     * The first argument to pauseCam is always true here; only force comes from the caller.
     */
    public static void pauseCam(boolean force) {
        Logger.debug("ZendaNexEngine", "pauseCam");
        if (roomClient == null) {
            Logger.error("ZendaNexEngine", "pauseCam must create RoomClient be fore>error!");
            return;
        }
        roomClient.pauseCam(true, force);
    }

    /**
     * Asks the monitor for a peer's lag level by code, creating the monitor first if it does not
     * exist.
     */
    public static int getConsumerScore(String peerCode) {
        return getNetQualityChecker().getOtherPeerLagLevelById(peerCode);
    }

    /**
     * With no client this only logs. The quality monitor is not touched, so it keeps the closed
     * client until getNetQualityChecker rebinds it or releaseNetQualityChecker clears it.
     */
    public static void destroyRoomClient() {
        Logger.debug("ZendaNexEngine", "destoryRoomClient");

        if (roomClient == null) {
            return;
        }
        roomClient.close();
        roomClient = null;
    }

    public static void removeListener(PeerCodeMapGenerator peerCodeMapGenerator) {
        getNetQualityChecker().removePeerCodeMapGenerator(peerCodeMapGenerator);
    }

    /**
     * Tracing follows isOpenLog, LogForwarder routes SDK log lines into the app logger, and
     * apply() is then called on the changed config.
     */
    public static void updateDebugConfigure(boolean isOpenLog) {
        Logger.debug("ZendaNexEngine", "updateDebugConfigure isOpenLog=" + isOpenLog);
        DebugConfig config = ZendaNexManager.getDebugConfig();
        config.setTrace(isOpenLog);
        config.setLogHandler(new LogForwarder());
        config.apply();
    }

    public static boolean isProducerReady(Producer producer) {
        return ZendaNexConfig.isProducerReady(producer);
    }

    public static boolean isConsumerReady(Consumers.ConsumerWrapper consumerWrapper) {
        return ZendaNexConfig.isConsumerReady(consumerWrapper);
    }

    public static Producer getAudioProducer() {
        return ZendaNexConfig.getAudioProducer();
    }

    public static Consumers.ConsumerWrapper getConsumerWrapperByCode(String peerCode) {
        return ZendaNexConfig.getConsumerWrapperByCode(peerCode);
    }

    public static boolean isConsumerPlaying(Consumers.ConsumerWrapper consumerWrapper) {
        return ZendaNexConfig.isConsumerPlaying(consumerWrapper);
    }

    public static Producer getVideoProducer() {
        return ZendaNexConfig.getVideoProducer();
    }

    public static boolean isConsumerPaused(Consumers.ConsumerWrapper consumerWrapper) {
        return ZendaNexConfig.isConsumerPaused(consumerWrapper);
    }

    public static boolean isConsumerPausedByCode(String peerCode) {
        return ZendaNexConfig.isConsumerPausedByCode(peerCode);
    }

    public static String getCurrentRoomId() {
        return ZendaNexConfig.getCurrentRoomId();
    }

    /**
     * Both the client and a consumer for peerCode must exist; otherwise the call logs an error and
     * returns without pausing.
     */
    public static void pauseVideoConsumer(String peerCode) {
        Logger.debug("ZendaNexEngine", "pauseVideoConsumer code=" + peerCode);
        if (roomClient == null) {
            Logger.error("ZendaNexEngine", "pauseVideoConsumer sRoomClient is null>error!");
            return;
        }
        Consumers.ConsumerWrapper consumerWrapper = getConsumerWrapperByCode(peerCode);
        if (consumerWrapper == null) {
            Logger.error("ZendaNexEngine", "pauseVideoConsumer consumerWrapper is null>error!");
            return;
        }
        roomClient.pauseConsumer(consumerWrapper.getConsumer());
    }

    /**
     * 该方法是为了创建一个网络质量检测对象
     */
    public static NetQualityMonitor getNetQualityChecker() {
        // Listeners are attached only when the monitor is created, so they are registered once per
        // monitor.
        if (netQualityChecker == null) {
            netQualityChecker = new NetQualityMonitor(roomClient);
            //网络质量监听
            netQualityChecker.setLocalLagListener(new SpatialLayerListener());
            netQualityChecker.setServerStatsListener(new ConsumerQualityListener());
            netQualityChecker.setOtherLagListener(new ConsumerScoreListener());
        }
        // Runs on every access, so the monitor always follows the latest roomClient, including
        // null after destroyRoomClient.
        netQualityChecker.setRoomClient(roomClient);
        return netQualityChecker;
    }

    /**
     * Mirror of pauseVideoConsumer, with the same two guards.
     */
    public static void resumeVideoConsumer(String peerCode) {
        Logger.debug("ZendaNexEngine", "resumeVideoConsumer code=" + peerCode);
        if (roomClient == null) {
            Logger.error("ZendaNexEngine", "resumeVideoConsumer sRoomClient is null>error!");
            return;
        }
        Consumers.ConsumerWrapper consumerWrapper = getConsumerWrapperByCode(peerCode);
        if (consumerWrapper == null) {
            Logger.error("ZendaNexEngine", "resumeVideoConsumer consumerWrapper is null>error!");
            return;
        }
        roomClient.resumeConsumer(consumerWrapper.getConsumer());
    }

    public static RoomClient getRoomClient() {
        return roomClient;
    }

    public static void join() {
        Logger.debug("ZendaNexEngine", "join");
        if (roomClient == null) {
            Logger.error("ZendaNexEngine", "join must create RoomClient before>error!");
            return;
        }
        roomClient.join();
    }

    public static void muteMic() {
        Logger.debug("ZendaNexEngine", "muteMic");
        if (roomClient == null) {
            Logger.error("ZendaNexEngine", "muteMic must create RoomClient before>error!");
            return;
        }
        // muteMic and unmuteMic both pass true to the client, as do resumeCam and the first
        // argument of pauseCam.
        roomClient.muteMic(true);
    }

    /**
     * Releases the monitor and unbinds its client before dropping it, so the next
     * getNetQualityChecker builds a new monitor with fresh listeners.
     */
    public static void releaseNetQualityChecker() {
        Logger.debug("ZendaNexEngine", "releaseNetQualityChecker");
        if (netQualityChecker != null) {
            netQualityChecker.release();
            netQualityChecker.setRoomClient(null);
            netQualityChecker = null;
        }
    }

    public static void resumeCam() {
        Logger.debug("ZendaNexEngine", "resumeCam");
        if (roomClient == null) {
            Logger.error("ZendaNexEngine", "resumeCam must create RoomClient before>error!");
            return;
        }
        roomClient.resumeCam(true);
    }

    public static void unmuteMic() {
        Logger.debug("ZendaNexEngine", "unmuteMic");
        if (roomClient == null) {
            Logger.error("ZendaNexEngine", "unmuteMic must create RoomClient before>error!");
            return;
        }
        roomClient.unmuteMic(true);
    }

    /**
     * Points the SDK server config at the media service address from ServerInfoMemory and sets
     * both its enabled and secure flags to false.
     */
    public static void updateGlobalConfig() {
        Logger.debug("ZendaNexEngine", "updateGlobalConfig");
        ServerConfig config = ZendaNexManager.getServerConfig();
        config.setServerAddress(ServerInfoMemory.getInstance().getMediaService());
        config.setEnabled(false);
        config.setSecure(false);
    }
}
