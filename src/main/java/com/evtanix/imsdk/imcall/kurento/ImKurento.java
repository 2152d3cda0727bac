/*
 * Connects one local user to a media room: a room-API client carries the signaling, a WebRTC peer
 * carries the media, and this class listens to both and forwards events between them and to the
 * app's listeners. Setup runs in order: the constructor, then the room-connected callback that
 * builds the peer, then a join that goes out only once the room is connected and the peer has
 * reported back. The shared callState decides whether SDP offers, answers and ICE candidates
 * belong to the local publishing connection or to a remote one. requestConnectionIds maps each
 * offer's request id to its connection so that the answer can be routed back.
 */
package com.evtanix.imsdk.imcall.kurento;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import fi.vtt.nubomedia.kurentoroomclientandroid.KurentoRoomAPI;
import fi.vtt.nubomedia.kurentoroomclientandroid.RoomError;
import fi.vtt.nubomedia.webrtcpeerandroid.NBMMediaConfiguration;
import fi.vtt.nubomedia.webrtcpeerandroid.q;
import fi.vtt.nubomedia.webrtcpeerandroid.u;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.K;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.audio.JavaAudioDeviceModule;

import com.evtanix.imsdk.imcall.callback.ResponseDispatcher;
import com.evtanix.imsdk.log.Logger;

public class ImKurento implements fi.vtt.nubomedia.kurentoroomclientandroid.e, u.c_2 {


    RemoteUserListener remoteUserListener;
    VideoRenderListener videoRenderListener;
    SurfaceViewRenderer localRenderer;
    /**
     * Bound to the main looper. Stream, join and offer tasks are posted through it, and
     * participantPublished notifications and publish answers schedule deferredRunnable on it after
     * 100 ms.
     */
    Handler mainHandler = null;
    // requestID 和 connectionId 对应map
    private Map<Integer, String> requestConnectionIds;

    String userName;
    /**
     * Kurento 房间
     */
    private String roomId;
    private Context context;
    /**
     * Built only by initWebRTCPeer, which refuses to build a second one while this is non-null.
     * closeWebRTC nulls it so that a later room connection can build a fresh peer.
     */
    protected u webRtcPeer;
    private SessionDescription localSessionDescription;
    /**
     * One state for the whole session, not one per connection. PUBLISHING or PUBLISHED sends
     * offers, answers and ICE candidates through the local user's own connection; any other value
     * sends them through the remote connection involved.
     */
    private CallState callState;// 会议室状态
    /**
     * Backs nextRequestId and is shared by join, ICE and offer requests, so each request id this
     * instance creates differs from the others.
     */
    private int joinRequestCounter = 0;
    private InitializeListener initializeListener;
    private ErrorListener errorListener;
    private ParticipantListener participantListener;
    private MessageListener messageListener;
    private AudioSamplesListener audioSamplesListener;
    /**
     * A JOIN_ROOM response counts as the local user's own entry only when its id equals this
     * value. It starts at 0 while generated ids start at 1, so no response matches before a join
     * is sent.
     */
    private int joinRoomRequestId = 0;
    private boolean videoEnabled = false;
    private boolean audioEnabled = false;
    private String localSdp = "";
    private boolean isKurentoInitialized = false;// 是否已经初始化kurento
    private fi.vtt.nubomedia.utilitiesandroid.b_2 executor;
    KurentoRoomAPI roomApi;
    /**
     * Gates joining: both the peer-ready callback and the room-connected callback send the join
     * only when this is true.
     */
    boolean needSelfAddInRoomAfterConnect = false;
    private boolean isInitialized = false;
    private boolean roomConnected = false;
    /**
     * Blocks duplicate joins. A room error, a disconnect, closeWebRTC, cancelJoinRequest and
     * resetState each clear it so that a new join can go out.
     */
    private boolean joinRoomSent = false;// 是否已发送进入房间的消息
    private boolean isRejoining = false;// 是否正在重新连接房间
    private boolean useCertificate = false;// 是否使用证书
    private EglBase eglBase;
    private RendererFactory rendererFactory;
    private boolean audioSamplesEnabled = false;
    /**
     * Keyed by remote connection id; the local user never has an entry because create and release
     * return early for userName.
     */
    Map<String, RendererHolder> renderers = new HashMap<>();
    Map<String, MediaStream> mediaStreams = new HashMap<>();
    /**
     * Static, so every instance shares it. Each JOIN_ROOM response replaces it wholesale, and each
     * participantPublished notification marks one user true.
     */
    public static Map<String, Boolean> publishedUsers = new HashMap<>();
    /**
     * The same runnable object is posted on every trigger, and it receives this instance.
     */
    private Runnable deferredRunnable = new PublishedUsersTask(this);

    /**
     * 构造函数
     *
     * @param localId 本地连接对象ID
     */
    public ImKurento(Context context, String url, final String localId, boolean useCertificate) {
        // The executor gets its uncaught-exception handler before roomApi is built on it. The
        // certificate setup in initKurento runs before roomApi.a() is called. The context must be
        // an Activity, because it is cast for setVolumeControlStream, which makes the hardware
        // volume keys adjust the voice-call stream; any other Context throws ClassCastException at
        // the end of the constructor.
        Logger.getInstance().info("ImKurento ImKurento:构造函数 entry!", null);
        this.context = context;

        // 是否使用证书
        this.useCertificate = useCertificate;

        // 初始化异步线程线程
        executor = new fi.vtt.nubomedia.utilitiesandroid.b_2();
        executor.b();
        executor.setUncaughtExceptionHandler(new ExecutorExceptionHandler(this));

        // Passing this as the listener makes every room callback land in this class.
        roomApi = new KurentoRoomAPI(executor, url, this);
        this.userName = localId;

        // 初始化主线程handler
        mainHandler = new Handler(Looper.getMainLooper());

        isKurentoInitialized = false;

        // The same EglBase goes to RendererFactory here and to the peer constructor in
        // initWebRTCPeer.
        eglBase = K.b();
        rendererFactory = new RendererFactory(eglBase, context);

        // 初始化KurentoClient
        initKurento();

        // 连接Kurento
        roomApi.a();

        ((Activity) context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

    }

    /**
     * The empty check reads the userName field, not localId; both callers pass userName as
     * localId. The id is stored before sending so that the JOIN_ROOM response can be matched. For
     * example, if two ICE requests already used ids 1 and 2, the join gets 3, and only a response
     * with id 3 fires onInitialized.
     */
    private void joinRoom(final String localId, final String remoteId) {
        Logger.getInstance().info("ImKurento  myJoinRoom:entry", null);
        if (joinRoomSent) {
            Logger.getInstance().info("ImKurento  myJoinRoom:mIsSendJoinRoom is true!", null);
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            Logger.getInstance().info("ImKurento  myJoinRoom: userName is null", null);
            return;
        }
        joinRoomRequestId = nextRequestId();
        joinRoomSent = true;
        Logger.getInstance().info("ImKurento  myJoinRoom:mJoinRoomRequestId=" + joinRoomRequestId + " userName=" + localId + " roomId=" + remoteId, null);
        roomApi.a(localId, remoteId, true, joinRoomRequestId);
    }

    /**
     * 本地向远端生成offer
     */
    final void generateOfferForRemote(final String connectionId) {
        // Passes the remote id to the peer with false, where the JOIN_ROOM path uses true for the
        // local user. The state switch makes every later offer go out as a receive-only request
        // and every later answer go to the remote connection. Without a peer it only logs.
        if (webRtcPeer != null) {
            Logger.getInstance().info("ImKurento  GenerateOfferForRemote:remote_name= " + connectionId, null);
            // 创建一个offer，实际上是创建的PeerConnection
            webRtcPeer.a(connectionId, false);
            // 更改通讯状态为等待更方
            callState = CallState.WAITING_REMOTE_USER;
        } else {
            Logger.getInstance().info("ImKurento  GenerateOfferForRemote:nbmWebRTCPeer is null>error   " + connectionId, null);
        }
    }

    /**
     * Drops every app listener so that no callback reaches the app after destroy or simpleDestroy.
     */
    private void clearListeners() {
        initializeListener = null;
        errorListener = null;
        remoteUserListener = null;
        videoRenderListener = null;
        participantListener = null;
        messageListener = null;
        audioSamplesListener = null;
    }

    /**
     * Any exception from the peer is printed and swallowed, so a failure leaves videoEnabled set
     * here but not applied to the peer.
     */
    private void applyVideoEnabled() {
        Logger.getInstance().info("ImKurento  enableVideoInWebRTC:mIsEnableVideo=" + videoEnabled, null);
        if (webRtcPeer != null) {
            try {
                webRtcPeer.b(videoEnabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pre-increment: the first call returns 1 and the second returns 2.
     */
    private int nextRequestId() {
        joinRequestCounter++;
        return joinRequestCounter;
    }

    /**
     * 初始化Kurento
     */
    private void initKurentoCertificate() {
        // Runs once per roomApi; resetState clears isKurentoInitialized so that it can run again.
        if (isKurentoInitialized && roomApi != null) {
            Logger.getInstance().info("ImKurento  initKurentoCertificate->mIsInitKurento is true", null);
            return;
        }
        roomConnected = false;
        Logger.getInstance().info("ImKurento  initKurentoCertificate!", null);

        // With useCertificate, the X.509 certificate in the asset file is parsed and registered on
        // roomApi under the name "ca", followed by roomApi.a(true). A missing asset or an
        // unparsable certificate falls back to roomApi.a(false), the same call made when
        // certificates are off.
        if (useCertificate) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                Certificate ca;
                try (InputStream caInput = new BufferedInputStream(context.getAssets().open("kurento_room_base64.cer"))) {
                    ca = cf.generateCertificate(caInput);
                }

                roomApi.a("ca", ca);
                roomApi.a(true);
            } catch (CertificateException | IOException e) {
                roomApi.a(false);
                e.printStackTrace();
            }
        } else {
            roomApi.a(false);
        }
        // Set even after a failed certificate load, so the load is not retried until resetState.
        isKurentoInitialized = true;
    }

    private void createLocalRenderer() {
        // Reads videoEnabled at call time, so setVideoEnabled must come before initAndJoinRoom to
        // get a factory-made renderer. localRenderer is handed to the peer only when the peer is
        // built.
        localRenderer = isVideoEnabled() ? rendererFactory.createRenderer(true) : new SurfaceViewRenderer(context);
    }

    private void resetState() {
        isKurentoInitialized = false;
        isInitialized = false;
        roomConnected = false;
        joinRoomSent = false;
    }

    @Override
    public void a() {
        // This is the peer-ready callback, logged as onInitialize. The room-connected callback
        // checks the mirror condition, so whichever of the two arrives last sends the join.
        this.isInitialized = true;
        applyVideoEnabled();

        Logger.getInstance().info("ImKurento  onInitialize! time=" + System.currentTimeMillis(), null);

        if (needSelfAddInRoomAfterConnect && roomConnected) {
            joinRoom(userName, roomId);
        } else {
            Logger.getInstance().info("ImKurento  onInitialize:mIsNeedCallSelfAddInRoomAfterConnect=" + needSelfAddInRoomAfterConnect + " mIsRoomConnectedSuccess=" + roomConnected, null);
        }
    }

    @Override
    public void a(long previousAmount, q connection, DataChannel dataChannel) {
        Logger.getInstance().info("ImKurento  onBufferedAmountChange!", null);
    }

    public void setAudioSamplesListener(AudioSamplesListener audioSamplesListener) {
        this.audioSamplesListener = audioSamplesListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setParticipantListener(ParticipantListener participantListener) {
        this.participantListener = participantListener;
    }

    public void setRemoteUserListener(RemoteUserListener remoteUserListener) {
        this.remoteUserListener = remoteUserListener;
    }

    public void setVideoRenderListener(VideoRenderListener videoRenderListener) {
        this.videoRenderListener = videoRenderListener;
    }

    @Override
    public void a(RoomError roomError) {
        Logger.getInstance().info("ImKurento  RoomListener->onRoomError:" + roomError.toString(), null);
        int errCode = roomError.a();
        if (errorListener != null) {
            errorListener.onError(userName, errCode, "onRoomError");
        }
        joinRoomSent = false;
    }

    @Override
    public void a(fi.vtt.nubomedia.kurentoroomclientandroid.f roomNotification) {
        // Dispatches on the notification's method name. Each branch reads its fields from the
        // parameter map with toString, so a missing key throws NullPointerException.
        Logger.getInstance().info("ImKurento  RoomListener->onRoomNotification:" + roomNotification.toString() + " notification.getMethod()=" + roomNotification.a(), null);
        final Map<String, Object> map = roomNotification.b();
        if (roomNotification.a().equals("sendMessage")) {
            String user = map.get("user").toString();
            String message = map.get("message").toString();
            String roomId = map.get("room").toString();
            if (messageListener != null) {
                messageListener.onMessage(roomId, user, message);
            }
        } else if (roomNotification.a().equals("participantLeft")) {
            String name = map.get("name").toString();
            if (remoteUserListener != null) {
                remoteUserListener.onRemoteUserLeft(name);
            }
            // A departing user's renderer is released and webRtcPeer.b is called with the name.
            // When the local user leaves while isRejoining, the saved room id and listener are
            // reused to join again, and the participant listener is not told.
            releaseVideoRender(name);
            if (webRtcPeer != null) {
                webRtcPeer.b(name);
            }
            if (isRejoining && name.equals(userName)) {
                Logger.getInstance().info("ImKurento  RoomListener->onRoomNotification:I left the room with 104 error!", null);
                isRejoining = false;
                initAndJoinRoom(userName, roomId, initializeListener);
            } else {
                if (participantListener != null) {
                    participantListener.onParticipantLeft(name);
                }
            }
        } else if (roomNotification.a().equals("participantJoined")) {
            String user = map.get("id").toString();
            Logger.getInstance().info("ImKurento  RoomListener->onRoomNotification: participantJoined user=" + user, null);
            if (remoteUserListener != null) {
                remoteUserListener.onRemoteUserJoined(user);
            }
            // A joining user gets the same cleanup as a departing one, so no renderer left over
            // from an earlier session of that id survives.
            releaseVideoRender(user);
            if (webRtcPeer != null) {
                webRtcPeer.b(user);
            }
            if (participantListener != null) {
                participantListener.onParticipantJoined(user);
            }
        } else if (roomNotification.a().equals("participantPublished")) {
            String user = map.get("id").toString();
            // Marks the user as published, then leaves the rest to deferredRunnable after 100 ms
            // on the main thread.
            publishedUsers.put(user, true);
            mainHandler.postDelayed(deferredRunnable, 100);
        } else if (roomNotification.a().equals("iceCandidate")) {
            String sdpMid = map.get("sdpMid").toString();
            // Integer.valueOf throws NumberFormatException if the index is not a decimal integer.
            int sdpMLineIndex = Integer.valueOf(map.get("sdpMLineIndex").toString());
            String sdpCandidate = map.get("candidate").toString();
            IceCandidate iceCandidate = new IceCandidate(sdpMid, sdpMLineIndex, sdpCandidate);
            Logger.getInstance().info("ImKurento  RoomListener->onRoomNotification->iceCandidate:callState=" + callState + " sdpMid=" + sdpMid + " sdp=" + sdpCandidate, null);


            // In a publish state the candidate goes to the local user's connection; otherwise the
            // notification's endpointName selects the remote connection.
            if (callState == CallState.PUBLISHING || callState == CallState.PUBLISHED) {
                webRtcPeer.a(iceCandidate, userName);
            } else {
                String iceAddendId = roomNotification.a("endpointName").toString();
                webRtcPeer.a(iceCandidate, iceAddendId);
            }
        }
    }

    @Override
    public void a(fi.vtt.nubomedia.kurentoroomclientandroid.g roomResponse) {
        Logger.getInstance().info("ImKurento  RoomListener->onRoomResponse:" + roomResponse.toString() + " Method=" + roomResponse.b() + " response.getId()=" + roomResponse.a(), null);
        int responseId = roomResponse.a();
        if (roomResponse.b() == KurentoRoomAPI.Method.JOIN_ROOM) {
            Logger.getInstance().info("ImKurento  RoomListener->onRoomResponse:users=" + roomResponse.c(), null);
            // Replaced for every JOIN_ROOM response, including responses whose id does not match
            // the current join.
            publishedUsers = new HashMap<>(roomResponse.c());
            if (responseId == joinRoomRequestId) {
                Logger.getInstance().info("ImKurento  RoomListener->onRoomResponse:myself add into the room!", null);
                if (initializeListener != null) {
                    initializeListener.onInitialized();
                }
                // Called after onInitialized, with the same peer method that
                // generateOfferForRemote uses with false.
                webRtcPeer.a(userName, true);
            }
        } else {
            Logger.getInstance().info("ImKurento  RoomListener->onRoomResponse:requestId=" + responseId + " callState=" + callState, null);
            // An empty result means no offer was recorded under this id, for example an ICE
            // request id, so nothing is applied.
            String connectionId = requestConnectionIds.get(responseId);

            // 如果连接已退出则 不在继续操作，防止报错
            if (!TextUtils.isEmpty(connectionId)) {
                // The answer SDP is the first element of the sdpAnswer parameter.
                SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.ANSWER, (String) roomResponse.a("sdpAnswer").get(0));

                // PUBLISHING becomes PUBLISHED once. A later answer that arrives while PUBLISHED
                // matches neither branch and is dropped.
                if (callState == CallState.PUBLISHING) {
                    Logger.getInstance().info("ImKurento  RoomListener->onRoomResponse:callState=" + callState, null);
                    callState = CallState.PUBLISHED;
                    webRtcPeer.a(sessionDescription, userName);
                    mainHandler.postDelayed(deferredRunnable, 100);
                } else if (callState == CallState.WAITING_REMOTE_USER) {
                    Logger.getInstance().info("ImKurento  RoomListener->onRoomResponse:callState=" + callState + " connectionId=" + connectionId, null);
                    webRtcPeer.a(sessionDescription, connectionId);
                }
            }
        }

        // Responses without a method, such as replies to sendMessage, go to ResponseDispatcher
        // with their id and true.
        if (roomResponse.b() == null) {
            // 处理其他业务回调信息
            ResponseDispatcher.dispatch(responseId, true);
        }
    }

    @Override
    public void a(q connection, DataChannel dataChannel) {
        Logger.getInstance().info("ImKurento  onStateChange=" + dataChannel.state(), null);
    }

    @Override
    public void a(String s) {
        Logger.getInstance().info("ImKurento  onPeerConnectionError! error=" + s, null);
    }

    /**
     * 发送消息
     *
     * @param message 消息内容
     */
    public void sendMessage(String message, int requestId) {
        // The caller picks the request id, and the reply reaches ResponseDispatcher under that id.
        // With roomApi nulled by destroy, this does nothing.
        if (roomApi != null) {
            roomApi.a(roomId, userName, message, requestId);
        }
    }

    /**
     * 进入房间
     *
     * @param localId    自己id
     * @param remoteId   房间id
     * @param initialize 回调
     */
    public void initAndJoinRoom(final String localId, final String remoteId, final InitializeListener initialize) {
        // The ids and listener are saved before the renderer is made and JoinRoomTask is posted,
        // so the task and later callbacks read the new values. The self-rejoin path calls this
        // again.
        roomId = remoteId;
        this.userName = localId;
        initializeListener = initialize;

        createLocalRenderer();

        mainHandler.post(new JoinRoomTask(this, localId, remoteId));
    }

    @Override
    public void a(DataChannel.Buffer buffer, q connection, DataChannel dataChannel) {
        Logger.getInstance().info("ImKurento  onMessage=" + buffer.toString(), null);
    }

    @Override
    public void a(DataChannel dataChannel, q connection) {
        Logger.getInstance().info("ImKurento  onDataChannel!", null);
    }

    @Override
    public void a(IceCandidate candidate, q connection) {
        Logger.getInstance().info("ImKurento  onIceCandidate!callState=" + callState, null);

        // Each candidate gets a fresh id that is never put in requestConnectionIds, so its
        // response finds no connection in the answer branch.
        if (roomApi == null) {
            Logger.getInstance().info("ImKurento  onIceCandidate:mKurentoRoomAPI is null>error!", null);
            return;
        }
        int iceRequestId = nextRequestId();
        if (callState == CallState.PUBLISHING || callState == CallState.PUBLISHED) {
            roomApi.a(userName, candidate.sdp, candidate.sdpMid, Integer.toString(candidate.sdpMLineIndex), iceRequestId);
        } else {
            roomApi.a(connection.b(), candidate.sdp, candidate.sdpMid, Integer.toString(candidate.sdpMLineIndex), iceRequestId);
        }
    }

    @Override
    public void a(final MediaStream stream, final q connection) {
        Logger.getInstance().info("ImKurento  onRemoteStreamRemoved! connectionId=" + connection.b(), null);
        // Removal is handled on the main thread by the posted task.
        mainHandler.post(new RemoteStreamRemovedTask(this, connection));

    }

    @Override
    public void a(PeerConnection.IceConnectionState iceStatus, q connection) {
        Logger.getInstance().info("ImKurento  onIceStatusChanged=" + iceStatus.toString() + " connectionId=" + connection.b(), null);
        // FAILED is reported with the connection id and code 0; CONNECTED is only logged.
        if (iceStatus == PeerConnection.IceConnectionState.FAILED) {
            Logger.getInstance().info("ImKurento  onIceStatusChanged! faild", null);

            //通知
            if (errorListener != null) {
                errorListener.onError(connection.b(), 0, "Ice status failed!");
            }
        } else if (iceStatus == PeerConnection.IceConnectionState.CONNECTED) {
            Logger.getInstance().info("ImKurento  onIceStatusChanged:CONNECTED, call onStreamAdded, ConnectionId=" + connection.b(), null);
        }
    }

    @Override
    public void a(final SessionDescription localSdpOffer, final q connection) {
        // In a publish state the offer is kept and every "sendrecv" is rewritten to "sendonly", so
        // "a=sendrecv" becomes "a=sendonly". Otherwise it becomes "recvonly" and is sent as a
        // receive request for connectionId with "webcam". In both cases the id→connection entry is
        // stored before sending so that the answer can be routed.
        Logger.getInstance().info("ImKurento  onLocalSdpOfferGenerated:type=" + localSdpOffer.type + " callState=" + callState + " connectionId=" + connection.b(), null);

        if (roomApi == null) {
            Logger.getInstance().info("ImKurento  onLocalSdpOfferGenerated:mKurentoRoomAPI is null>error!", null);
            return;
        }

        final String connectionId = connection.b();

        if (callState == CallState.PUBLISHING || callState == CallState.PUBLISHED) {
            final int publishVideoRequestId = nextRequestId();
            requestConnectionIds.put(publishVideoRequestId, connectionId);
            Logger.getInstance().info("ImKurento  onLocalSdpOfferGenerated->sendPublishVideo:" + localSdpOffer.type + " publishVideoRequestId=" + publishVideoRequestId + " localSdpOffer.description=" + localSdpOffer.description, null);
            localSdp = localSdpOffer.description;
            localSessionDescription = localSdpOffer;
            if (roomApi != null) {
                String str = localSdp.replace("sendrecv", "sendonly");
                roomApi.a(str, false, publishVideoRequestId);
            }
            // Posted only after the publish request has been handed to roomApi.
            mainHandler.post(new LocalOfferSentTask(this));
        } else {
            final int publishVideoRequestId = nextRequestId();
            Logger.getInstance().info("ImKurento  onLocalSdpOfferGenerated->sendReceiveVideoFrom:" + localSdpOffer.type + " publishVideoRequestId=" + publishVideoRequestId + " connectionId=" + connectionId, null);
            requestConnectionIds.put(publishVideoRequestId, connectionId);
            if (roomApi != null) {
                String str = localSdpOffer.description.replace("sendrecv", "recvonly");
                roomApi.b(connectionId, "webcam", str, publishVideoRequestId);
            }
        }
    }

    @Override
    public void b(SessionDescription sessionDescription, q connection) {
        Logger.getInstance().info("ImKurento  onLocalSdpAnswerGenerated!", null);
    }

    @Override
    public void a(JavaAudioDeviceModule.AudioSamples audioSamples) {
        // Forwarded only when a listener is set and audioSamplesEnabled is true.
        if (audioSamplesListener != null && audioSamplesEnabled) {
            audioSamplesListener.onAudioSamples(audioSamples);
        }
    }

    /**
     * Passes the flag straight to the peer with no null check, so it must be called after
     * initWebRTCPeer has built one.
     */
    public void enableAudio(boolean isAudioEnable) {
        if (isAudioEnable) {
            audioEnabled = !isAudioEnable;
            Logger.getInstance().info("ImKurento  enableAudioInWebRTC:enable", null);
            webRtcPeer.a(true);
        } else {
            audioEnabled = !isAudioEnable;
            webRtcPeer.a(false);
            Logger.getInstance().info("ImKurento  enableAudioInWebRTC:disable", null);
        }
    }

    @Override
    public void b() {
        // This is the room-connected callback. When a new peer is built, initWebRTCPeer has just
        // reset isInitialized, so the join waits for the peer-ready callback. Only when the peer
        // already existed can the join go out here.
        Logger.getInstance().info("ImKurento  RoomListener->onRoomConnected!! time=" + System.currentTimeMillis(), null);
        this.roomConnected = true;
        if (!initWebRTCPeer()) {
            if (isInitialized) {
                if (needSelfAddInRoomAfterConnect) {
                    joinRoom(userName, roomId);
                }
            }
        }
    }

    /**
     * Reuses the holder and renderer for a remote id, or creates them. Each early return leaves
     * them in renderers, so a later call with the same id picks them up.
     */
    public void createVideoRender(String connectionId) {
        if (TextUtils.isEmpty(connectionId)) {
            Logger.getInstance().error("ImKurento  createVideoRender userId is null", null);
            return;
        }
        if (connectionId.equals(userName)) {
            Logger.getInstance().error("ImKurento  createVideoRender self no need to create video render", null);
            return;
        }

        // 根据请求方id查看是否存在render
        RendererHolder holder = renderers.get(connectionId);
        if (holder == null) {
            holder = new RendererHolder();
            renderers.put(connectionId, holder);
        }

        SurfaceViewRenderer renderer = holder.getRenderer();
        if (renderer == null) {
            renderer = rendererFactory.createRenderer(false);
            holder.setRenderer(renderer);
            holder.setReady(false);        // 新建renderer一定未初始化EglContext
        }
        // A ready holder is reported to the listener immediately. An unready one needs the stored
        // stream, the peer and the peer's executor before CreateVideoRenderTask is queued.
        if (holder.isReady()) {
            if (videoRenderListener != null) {
                videoRenderListener.onRendererCreated(connectionId, renderer);
            }
        } else {
            MediaStream mediaStream = mediaStreams.get(connectionId);
            if (mediaStream == null) {
                Logger.getInstance().error("ImKurento  createVideoRender mediaStream is null", null);
                return;
            }
            if (webRtcPeer == null) {
                Logger.getInstance().error("ImKurento  createVideoRender nbmWebRTCPeer is null", null);
                return;
            }
            fi.vtt.nubomedia.utilitiesandroid.b_2 executor = webRtcPeer.b();
            if (executor == null) {
                Logger.getInstance().error("ImKurento  createVideoRender executor is null", null);
                return;
            }
            executor.execute(new CreateVideoRenderTask(this, renderer, mediaStream, connectionId));
        }
    }

    @Override
    public void b(MediaStream stream, q connection) {
        // The local user's own stream is ignored, and remote streams are handled on the main
        // thread.
        Logger.getInstance().info("ImKurento  onRemoteStreamAdded! connection.getConnectionId()=" + connection.b(), null);
        final String connectionId = connection.b();
        if (userName.equals(connectionId)) {
            Logger.getInstance().info("ImKurento  onRemoteStreamAdded:self!", null);
            return;
        }
        mainHandler.post(new RemoteStreamAddedTask(this, stream, connectionId));
    }

    public void enableVideo(boolean isEnabled) {
        // Stores the flag and pushes it to the peer at once. setVideoEnabled only stores it.
        videoEnabled = isEnabled;
        applyVideoEnabled();
    }

    @Override
    public void c() {
        // Clearing joinRoomSent here lets a join go out again after reconnecting. The error
        // listener gets the local user's id and code 0.
        this.joinRoomSent = false;
        Logger.getInstance().info("ImKurento  RoomListener->onRoomDisconnected!!", null);
        //通知
        if (errorListener != null) {
            errorListener.onError(userName, 0, "onRoomDisconnected!");
        }
    }

    /**
     * The listener hears of a removal only when an entry existed for the id; the local user's id
     * and empty ids are ignored.
     */
    public void releaseVideoRender(String connectionId) {
        Logger.getInstance().info("ImKurento  releaseVideoRender userId =" + connectionId, null);
        if (TextUtils.isEmpty(connectionId)) {
            Logger.getInstance().error("ImKurento  releaseVideoRender userId is null", null);
            return;
        }

        if (connectionId.equals(userName)) {
            Logger.getInstance().error("ImKurento  releaseVideoRender self no need to release video render", null);
            return;
        }

        // 根据请求方id查看是否存在render
        RendererHolder holder = renderers.get(connectionId);
        if (holder != null) {
            SurfaceViewRenderer renderer = holder.getRenderer();
            if (renderer != null) {
                renderer.release();
            }
            renderers.remove(connectionId);
            if (videoRenderListener != null) {
                videoRenderListener.onRendererRemoved(connectionId);
            }
        } else {
            Logger.getInstance().error("ImKurento  releaseVideoRender expand is null", null);
        }
    }

    public void setVideoEnabled(boolean isEnabled) {
        // Takes effect at the next peer-ready callback or enableVideo, and decides which renderer
        // createLocalRenderer makes.
        this.videoEnabled = isEnabled;
    }

    public void closeWebRTC() {
        // Any exception is printed and swallowed. Nulling webRtcPeer lets initWebRTCPeer build a
        // new peer on the next room connection.
        Logger.getInstance().info("ImKurento  closeWebRTC:entry!", null);
        try {
            if (roomApi != null) {
                roomApi.a(this);
            }
            if (webRtcPeer != null) {
                webRtcPeer.f();
                webRtcPeer.a();
                webRtcPeer = null;
            }
            joinRoomSent = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        Logger.getInstance().info("ImKurento  destroy:entry!", null);
        // Compared with simpleDestroy, this also passes the join id to roomApi.a, calls
        // executor.c() and clears the renderer and stream maps. The finally block nulls roomApi
        // even if a step throws.
        try {
            this.resetState();
            clearListeners();
            if (roomApi != null) {
                roomApi.a(joinRoomRequestId);
                if (roomApi.c()) {
                    roomApi.b();
                }
                roomApi.a(this);
            }
            executor.c();
            renderers.clear();
            mediaStreams.clear();
            closeWebRTC();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            roomApi = null;
        }
    }

    public void initKurento() {
        initKurentoCertificate();
    }

    public boolean initWebRTCPeer() {
        // Returns true only when a new peer was built. It starts a fresh request map, so older
        // offer ids no longer resolve. The state is PUBLISHING once the peer exists, so the first
        // offer it produces is sent as the local publish.
        Logger.getInstance().info("ImKurento initWebRTCPeer:entry!", null);

        if (webRtcPeer != null) {
            Logger.getInstance().info("ImKurento initWebRTCPeer:nbmWebRTCPeer is not null!", null);
            return false;
        }

        isInitialized = false;
        requestConnectionIds = new HashMap<>();// requestID 和 connectionId 对应map

        callState = CallState.IDLE;// 初始设置为空闲状态

        NBMMediaConfiguration.NBMCameraPosition cameraPosition = NBMMediaConfiguration.NBMCameraPosition.FRONT;
        NBMMediaConfiguration.a_2 videoSize = new NBMMediaConfiguration.a_2(640, 480, 3, 0.0);
        NBMMediaConfiguration.NBMVideoCodec videoCodec = NBMMediaConfiguration.NBMVideoCodec.H264;
        NBMMediaConfiguration.NBMAudioCodec audioCodec = NBMMediaConfiguration.NBMAudioCodec.OPUS;

        NBMMediaConfiguration.NBMRendererType rendererType = NBMMediaConfiguration.NBMRendererType.OPENGLES;

        NBMMediaConfiguration nbmMediaConfiguration = new NBMMediaConfiguration(rendererType, audioCodec, 0, videoCodec, 0, videoSize, cameraPosition, 16000, 2, 1);

        webRtcPeer = new u(
                nbmMediaConfiguration,
                context,
                localRenderer,
                this,
                eglBase);

        callState = CallState.PUBLISHING;
        webRtcPeer.c();
        return true;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void cancelJoinRequest() {
        // If roomApi is already null, the exception is printed and joinRoomSent stays set.
        try {
            roomApi.a(joinRoomRequestId);
            joinRoomSent = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相机
     */
    public void openCamera() {
        Logger.getInstance().info("ImKurento openCamera", null);
        // Does nothing without a peer; the same holds for startVideoCapture and switchCamera.
        if (webRtcPeer != null) {
            webRtcPeer.d();
        }
    }

    public void simpleDestroy() {
        // Skips destroy's join-id call, executor.c() and map clearing, so stored renderers and
        // streams remain.
        Logger.getInstance().info("ImKurento  simpleDestroy:entry!", null);
        try {
            this.resetState();
            clearListeners();
            if (roomApi != null) {
                if (roomApi.c()) {
                    roomApi.b();
                }
                roomApi.a(this);
            }
            closeWebRTC();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            roomApi = null;
        }
    }

    public void startVideoCapture() {
        Logger.getInstance().info("ImKurento openCamera", null);
        if (webRtcPeer != null) {
            webRtcPeer.e();
        }
    }

    /**
     * 切换相机
     */
    public void switchCamera() {
        Logger.getInstance().info("ImKurento switchCamera", null);
        if (webRtcPeer != null) {
            webRtcPeer.g();
        }
    }


    /**
     * Only IDLE, PUBLISHING, PUBLISHED and WAITING_REMOTE_USER are assigned or tested in this
     * class.
     */
    private enum CallState {
        IDLE, PUBLISHING, PUBLISHED, WAITING_REMOTE_USER, RECEIVING_REMOTE_USER, REPUBLISHING, PATICIPANT_JOINED, RECEIVING_PATICIPANT
    }

    /**
     * Pairs a remote renderer with its EGL-ready flag; this class only ever writes false to the
     * flag.
     */
    class RendererHolder {
        private SurfaceViewRenderer renderer;
        private boolean ready;        // 初始化EglContext标志

        private RendererHolder() {
        }

        public SurfaceViewRenderer getRenderer() {
            return renderer;
        }

        public void setRenderer(SurfaceViewRenderer renderer) {
            this.renderer = renderer;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public boolean isReady() {
            return ready;
        }
    }

    public interface MessageListener {
        void onMessage(String roomId, String user, String message);
    }

    /**
     * The user is the local id for room errors and disconnects, and the connection id for ICE
     * failures. The code is 0 except for room errors.
     */
    public interface ErrorListener {
        void onError(String user, int errCode, String errMsg);
    }

    public interface ParticipantListener {
        void onParticipantJoined(String user);

        void onParticipantLeft(String user);
    }

    /**
     * Hears every join and leave, including the local user's own departure during a rejoin, which
     * ParticipantListener does not.
     */
    public interface RemoteUserListener {
        void onRemoteUserJoined(String user);

        void onRemoteUserLeft(String user);
    }

    /**
     * Fired only when a JOIN_ROOM response matches joinRoomRequestId.
     */
    public interface InitializeListener {
        void onInitialized();
    }

    public interface AudioSamplesListener {
        void onAudioSamples(JavaAudioDeviceModule.AudioSamples samples);
    }

    /**
     * onRendererCreated is fired directly only for ready holders; onRendererRemoved is fired only
     * when an entry existed.
     */
    public interface VideoRenderListener {
        void onRendererCreated(String userId, SurfaceViewRenderer renderer);

        void onRendererRemoved(String userId);
    }
}
