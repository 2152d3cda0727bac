/*
 * Presents the in-conference screen: it wires SDK media events into an InConfMainView and turns
 * user taps into media, audio-route and server actions. startAll fills the title bar, registers
 * the event listeners and starts a statistic timer. A successful join then applies the stored mute
 * and video state and starts network-quality checks and frame-drop statistics; releaseAll undoes
 * all of this. Mic, camera and speaker toggles update the shared conference entity held by
 * MediaSessionManager and the view, and mute and video changes also reach the room through command
 * messages. Lost connections are retried up to three times with growing delays, and leaving goes
 * through separate host and non-host sheets.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zendanex.sdk.listener.CameraInProgressListener;
import com.zendanex.sdk.listener.ConnectionStateListener;
import com.zendanex.sdk.listener.ConsumersChangedListener;
import com.zendanex.sdk.listener.JoinRoomListener;
import com.zendanex.sdk.listener.MediaCapabilitiesCallback;
import com.zendanex.sdk.listener.ProducersChangedListener;
import com.zendanex.sdk.netquality.callback.LocalLagListener;
import com.zendanex.sdk.netquality.callback.OtherLagListener;
import com.zendanex.sdk.netquality.check.PeerCodeMapGenerator;
import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.activity.ActivityLifecycleDispatcher;
import com.telnevio.core.manager.audio.AudioRouteManager;
import com.telnevio.core.manager.audio.HeadsetPlugReceiver;
import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.TextJoinUtils;
import com.telnevio.core.view.AlertDialog;
import com.telnevio.core.view.actionsheet.ActionSheetDialog;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.conference.entity.ConferenceEntity;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.a.a.cmdmsg.CmdMsgSenderManager;
import com.telnevio.weldefen.main.conference.handler.FullScreenHandler;
import com.telnevio.weldefen.main.conference.handler.TimeoutTimer;
import com.telnevio.weldefen.main.conference.handler.VideoPauseResumeHandler;
import com.telnevio.weldefen.main.conference.handler.VoiceCheckHandler;
import com.telnevio.weldefen.main.listener.base.ListenerList;
import com.telnevio.weldefen.main.participant.update.ParticipantUpdateStrategy;
import com.telnevio.weldefen.main.net.api.conference.ConferenceRequests;
import com.telnevio.weldefen.main.framedrop.FrameDropMonitor;
import com.telnevio.weldefen.main.handler.ShareHandler;
import com.telnevio.weldefen.main.handler.TimerHandler;
import com.telnevio.weldefen.main.util.DeviceUtil;
import com.telnevio.weldefen.main.util.ToastUtil;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.confinfo.ConfInfoBottomDialogFragment;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.network.SelfNetQualityCheckByServerFragment;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.participantchat.ParticipantChatFragment;
import com.telnevio.weldefen.main.widget.ChoiceDialog;
import com.telnevio.weldefen.main.widget.SurfaceViewRendererWrapper;

import java.util.ArrayList;
import java.util.List;

import org.zendanex.droid.lib.PeerConnectionUtils;
import org.zendanex.droid.lib.RoomClient;
import org.zendanex.droid.lib.RoomOptions;

/**
 * 会议中主界面Presenter实现
 */
public class InConfPresenter extends BasePresenter<InConfMainView> implements InConfMainBaseView {
    private static final String TAG = "InConfPresenter";
    private HeadsetPlugReceiver headsetReceiver;//耳机插拔广播
    /**
     * Listener objects are created once per presenter and kept in fields, so the add and remove
     * methods below pass the very same instance to each listener list; each wrapper is given this
     * presenter so it can call back into it.
     */
    private ActivityLifecycleDispatcher.ActivityListener frontBackListener = new ForegroundListener(this);  // activity前后台监听器
    private AudioRouteManager.AudioStateListener audioDeviceListener = new AudioRouteListener(this);  // 音频设备监听器
    private ActionSheetDialog leaveSheet;  //离开/结束会议弹窗
    private ActionSheetDialog unhostLeaveSheet;  //非host用户离开弹窗
    ChoiceDialog audioOptionsPopup; //扬声器选择弹窗，用于蓝牙耳机等
    com.telnevio.core.view.AlertDialog disconnectedDialog;  //会议中断弹窗
    private ParticipantChatFragment participantChatFragment;  //参与者聊天弹窗
    private com.telnevio.core.view.AlertDialog handUpDialog;  //举手弹窗
    ConfInfoBottomDialogFragment confInfoDialog;  //会议信息弹窗
    private FullScreenHandler layoutController;    // 全屏控制帮助类
    private TimeoutTimer fingerTouchHandler;  //手指离开屏幕：启动handler，显示/隐藏底栏操作栏
    private VoiceCheckHandler voiceChecker; //声音检测
    private VideoPauseResumeHandler videoPauseResumeHandler;  //查询并设置视频暂停、继续
    private TimerHandler statisticTimer;//定时统计
    private FrameDropMonitor frameDropStatistic;//统计视频流帧丢失
    /**
     * Counts rejoin attempts. ifReJoinConference increments it on every call and
     * getReJoinDelayTime reads it. dealRejoinSuccess treats a non-zero value as a reconnect rather
     * than a first join, and resetReJoinTimes sets it back to 0.
     */
    private int reJoinTimes;
    /**
     * True while a finger is on the screen; fingerOnScreen and fingerOffScreen set it, and
     * setNoVideoLayoutVisible checks it so the bar-hiding timer is not started in the middle of a
     * touch.
     */
    boolean fingerDown;
    boolean pending;
    //媒体状态相关监听
    private ConnectionStateListener connectionStateListener = new ConnectionStateForwarder(this);  //SDK连接状态监听
    /**
     * These SDK-facing listener fields are added to MediaSessionManager's ListenerLists by
     * registerAllListeners. The exception is mediaStatusListener, which dealJoinConfSuccess adds
     * through ZendaNexFacade. releaseAll removes every one of them.
     */
    private JoinRoomListener joinRoomListener = new MeStateForwarder(this);  //加入房间监听
    private CameraInProgressListener cameraInProgressListener = new SendStateForwarder(this);  //摄像头监听
    private ProducersChangedListener producersChangedListener = new ProducerEventListener(this);  //本地音视频开启关闭变化
    private MediaCapabilitiesCallback mediaCapabilitiesListener = new MediaCapabilitiesListener(this);  //媒体能力回调
    private LocalLagListener selfNetQualityListener = new NetQualityListener(this);    //本地网络质量变化监听
    private OtherLagListener otherNetQualityListener = new NetQualityCheckListener(this);    //其它参会人员网络质量回调
    private PeerCodeMapGenerator mediaStatusListener = new PeerCodeMapFiller(this);     //成员摄像头、麦克风状态变化回调
    private ConsumersChangedListener consumersChangedListener = new ConsumerEventListener(this);    //消费者变化监听

    public InConfPresenter(InConfMainView view) {
        super(view);
    }

    /**
     * 释放、销毁资源
     */
    public void releaseAll() {
        // Undoes what startAll, registerAllListeners and dealJoinConfSuccess set up. Timers and
        // handlers kept in fields are released and nulled, so a later start creates fresh ones
        // rather than reusing released objects.
        Logger.info(TAG, "onRelease");

        //结束统计定时器
        releaseStatisticTimer();

        //取消耳机插拔监听
        if (isViewAttached()) {
            // The headset receiver was registered on the host activity, so it can only be
            // unregistered while the view, and with it that activity, is attached; otherwise this
            // step is skipped and the receiver field stays set.
            unRegisterHeadSetPlugListener(view.getHostActivity());
        }

        //释放手指触摸定时器
        if (fingerTouchHandler != null) {
            fingerTouchHandler.release();
            fingerTouchHandler = null;
        }

        //释放声音检测
        if (voiceChecker != null) {
            voiceChecker.stop();
            voiceChecker = null;
        }

        //停止网络质量检测
        stopCheckSelfNetQualityByLocal();
        stopCheckOtherNetQuality();

        //释放帧率统计handler
        releaseFrameDropedStatistic();

        //取消fragment的activity监听
        ActivityLifecycleDispatcher.getInstance().removeListener(frontBackListener);

        //取消注册音频设备变更的监听器
        AudioRouteManager.removeListener(audioDeviceListener);
        AudioRouteManager.dispose((AudioManager.OnAudioFocusChangeListener) null);

        //释放EglBase
        PeerConnectionUtils.clearEglBase();

        //删除通道状态监听回调
        removeConnectionStateListener();

        //删除joinRoomListener
        removeJoinRoomListener();

        //移除摄像头监听
        removeCameraInProgressListener();

        //删除生产者变化监听
        removeProducersChangedListener();

        //移除媒体能力回调
        removeMediaCapabilitiesCallback();

        //删除消费者变化监听
        removeConsumersChangedListener();

        //释放视频状态查询定时器
        releaseVideoPauseResumeHandler();

        //移除网络质量检测监听
        removeSelfNetQualityCheckByLocalCallbacks();

        //取消其它参会人网络质量监听
        removeActiveSpeakerListener();

        // This removal goes through ZendaNexFacade, unlike the ones above, which fetch their
        // ListenerLists from MediaSessionManager; all of them run before MediaSessionManager
        // itself is released on the next step.
        removeMediaStatusListener();
        //释放MediaSessionManager
        MediaSessionManager.getInstance().release();

    }

    /**
     * 离开会议
     *
     * @param conferenceId 会议ID
     */
    private void showLeaveOrEndConfDialog(Context context, final String conferenceId) {
        // The sheet is built once, on the first call: the context and conferenceId given then are
        // captured by the two action listeners, and later calls only show the same sheet again.
        // Items are, in order, one made from 1 and the title string, a black leave item and a red
        // end item.
        if (leaveSheet == null) {
            leaveSheet = new ActionSheetDialog(context);
            leaveSheet.build();
            leaveSheet.setCancelable(true);
            leaveSheet.setCanceledOnTouchOutside(true);
            leaveSheet.addItem(new ActionSheetDialog.ActionSheetItem(1, getString(R.string.leave_or_end_conf_dialog_title)));
            leaveSheet.addItem(new ActionSheetDialog.ActionSheetItem(getString(R.string.leave_conference), ActionSheetDialog.SheetItemColor.BLACK, new ExitConfDialogListener(this, context, conferenceId)));
            leaveSheet.addItem(new ActionSheetDialog.ActionSheetItem(getString(R.string.end_conference), ActionSheetDialog.SheetItemColor.Red,
                    new LeaveConfDialogListener(this, conferenceId, context)));

        }

        leaveSheet.show();
    }

    private void setNoVideoLayoutVisible(View noVideoLayout, int visibility) {
        // Used by updateSelectFullScreenRenderer for both its placeholder and its video case; a
        // null layout returns before the timer step is reached.
        Logger.info(TAG, "setNoVideoLayoutVisible visibility=" + visibility);

        if (noVideoLayout == null) {
            Logger.error(TAG, "setNoVideoLayoutVisible noVideoLayout is null>error!");
            return;
        }

        noVideoLayout.setVisibility(visibility);

        //手指未按在屏幕上时，启动隐藏底栏定时器
        if (!fingerDown) {
            getFingerTouchHandler().start();
        }
    }

    /**
     * 生产者变化处理
     *
     * @param kind 视频为video，音频为audio
     * @param type 操作类型
     */
    void dealProducersChanged(String kind, int type) {
        // Handles changes to the local user's own producers, so the changed-code list holds only
        // the own account code, and that participant row is refreshed with the payloadSelect
        // payload. The full-screen view is redrawn only for a video change while the own code is
        // the selected one; for example kind "audio" refreshes the row and nothing else.
        Logger.info(TAG, "dealProducersChanged kind=" + kind + ",type=" + type);

        List<String> changedCodes = new ArrayList<>();
        String code = AccountMemory.getInstance().getCode();
        changedCodes.add(code);
        view.updateParticipants(changedCodes, ParticipantAdapter.payloadSelect);

        //更新选中用户的全屏画面
        ParticipantUpdateStrategy session = MediaSessionManager.getInstance().getSession();
        // A missing session gives a null selection, which the isEmpty check then rejects, so no
        // full-screen update happens before a session exists.
        String selectCode = (session != null) ? session.getSelectedCode() : null;
        if ("video".equals(kind) && !TextUtils.isEmpty(selectCode) && selectCode.equals(code)) {
            updateSelectFullScreenRenderer(code);
        }
    }

    /**
     * 消费者变化处理
     *
     * @param peerId 变化的peerId
     * @param kind   视频为video，音频为audio
     * @param type   操作类型
     */
    void dealConsumersChanged(String peerId, String kind, int type) {
        // Same flow as dealProducersChanged but for a remote peer: the peerId itself is the
        // changed code, and the full-screen renderer is redrawn only when that peer is selected
        // and the change is of kind video.
        Logger.info(TAG, "dealConsumersChanged peerId=" + peerId + ",kind=" + kind + ",type=" + type);

        List<String> changedCodes = new ArrayList<>();
        changedCodes.add(peerId);
        view.updateParticipants(changedCodes, ParticipantAdapter.payloadSelect);

        //更新选中用户的全屏画面
        ParticipantUpdateStrategy session = MediaSessionManager.getInstance().getSession();
        String code = (session != null) ? session.getSelectedCode() : null;
        if ("video".equals(kind) && !TextUtils.isEmpty(code) && code.equals(peerId)) {
            updateSelectFullScreenRenderer(peerId);
        }
    }

    /**
     * 处理加入会议成功
     */
    final void dealJoinConfSuccess() {
        // Reached from dealRejoinSuccess when no retry had been counted. initConfState applies the
        // stored mute and video state first, so the mic and camera follow the conference entity
        // before the quality checks, the media status listener and the frame statistics start.
        Logger.info(TAG, "dealJoinConfSuccess");

        //初始化会议相关、主持人和自己的状态
        initConfInfo();
        initConfState();

        //开始本地网络质量检测
        startCheckSelfNetQualityByLocal();

        //成员媒体状态变化监听
        addMediaStatusListener();

        //其它参会人网络质量检测
        startCheckOtherNetQuality();

        //帧率相关
        startFrameDropedStatistic();
    }

    /**
     * 非host用户离开会议
     *
     * @param conferenceId 会议ID
     */
    private void showUnHostLeaveConfDialog(Context context, final String conferenceId) {
        // Unlike the host sheet, this one checks the context and conference id first and shows
        // nothing if either is missing. It holds an item made from 1 and the question string plus
        // a single leave item, and is built once with the first call's arguments.
        Logger.info(TAG, "showUnHostLeaveConfDialog");
        if (context == null) {
            Logger.info(TAG, "showUnHostLeaveConfDialog context is null>error");
            return;
        }

        if (TextUtils.isEmpty(conferenceId)) {
            Logger.info(TAG, "showUnHostLeaveConfDialog conferenceId is null>error");
            return;
        }

        if (unhostLeaveSheet == null) {
            unhostLeaveSheet = new ActionSheetDialog(context);
            unhostLeaveSheet.build();
            unhostLeaveSheet.setCancelable(true);
            unhostLeaveSheet.setCanceledOnTouchOutside(true);
            unhostLeaveSheet.addItem(new ActionSheetDialog.ActionSheetItem(1, getString(R.string.if_leave_conference)));
            unhostLeaveSheet.addItem(new ActionSheetDialog.ActionSheetItem(getString(R.string.leave_conference), ActionSheetDialog.SheetItemColor.BLACK, new ExitConfSheetListener(this, context, conferenceId)));
        }

        unhostLeaveSheet.show();
    }

    /**
     * 显示当前选中的用户信息
     *
     * @param code 当前选中用户的code
     */
    private void showCurrentSelectUserInfo(String code) {
        // Fills the no-video placeholder with the selected participant's name and avatar. The
        // avatar call also passes whether that participant's code equals the conference host code;
        // an empty host code gives false.
        if (TextUtils.isEmpty(code)) {
            Logger.error(TAG, "showCurrentSelectUserInfo() code is null>error!");
            return;
        }

        //参与者数据
        ParticipantPojo pojo = MediaSessionManager.getInstance().getSession().getParticipantFromMemory(code);
        if (pojo == null) {
            Logger.error(TAG, "showCurrentSelectUserInfo() pojo is null>error!");
            return;
        }

        //加载参与者昵称
        view.showName(pojo.getName());
        //加载头像
        String hostCode = MediaSessionManager.getInstance().getConference().getConfHostCode();
        boolean isHost = !TextUtils.isEmpty(hostCode) && hostCode.equals(pojo.getCode());  //是否为Host
        view.showHeadUrl(pojo.getAvatar(), isHost);
    }

    /**
     * Created lazily and reused; releaseAll nulls it, so a later call builds a new timer with a
     * fresh ShowHideBarCallback.
     */
    private TimeoutTimer getFingerTouchHandler() {
        if (fingerTouchHandler == null) {
            fingerTouchHandler = new TimeoutTimer();
            fingerTouchHandler.setListener(new ShowHideBarCallback(this));
        }

        return fingerTouchHandler;
    }

    /**
     * 显示扬声器菜单
     * 用于蓝牙耳机和有线耳机选择是否使用扬声器
     */
    private void showAudioOptionsPopup(Context context, int oldVoiceState) {
        // Built once, with its InConfMenuListener. Each call only refreshes the selected row and
        // whether the wired-headset and bluetooth rows show, reading the live AudioRouteManager
        // state.
        if (audioOptionsPopup == null) {
            audioOptionsPopup = new ChoiceDialog(context);
            audioOptionsPopup.build();
            audioOptionsPopup.setListener(new InConfMenuListener(this));
        }

        // Maps voice states 0, 1, 2 and 3 to selected positions 1, 2, 3 and 4; any other value,
        // such as the -1 auto state that initVoice accepts, leaves position 0.
        int position = 0;
        if (oldVoiceState == 0) {
            position = 1;
        } else if (oldVoiceState == 1) {
            position = 2;
        } else if (oldVoiceState == 2) {
            position = 3;
        } else if (oldVoiceState == 3) {
            position = 4;
        }

        audioOptionsPopup.setSelectedPosition(position);
        audioOptionsPopup.setHeadsetVisible(AudioRouteManager.isWiredHeadsetConnected());//是否显示耳机
        audioOptionsPopup.setBluetoothVisible(AudioRouteManager.isBluetoothConnected());//是否显示蓝牙设备

        audioOptionsPopup.show();
    }

    /**
     * The monitor is started as soon as it is created. Both startFrameDropedStatistic and
     * releaseFrameDropedStatistic go through this getter, so the first call of either one creates
     * and starts it.
     */
    private FrameDropMonitor getFrameDropStatistic() {
        if (frameDropStatistic == null) {
            frameDropStatistic = new FrameDropMonitor();
            frameDropStatistic.start();
        }
        return frameDropStatistic;
    }

    /**
     * Needs an attached view, since it pulls the root, mic, top bar, camera switch, bottom bar,
     * audio and switch views and casts the host activity to BaseActivity. The controller is
     * disabled when the device model equals one hard-coded string, compared ignoring case.
     * clickScreen, clickShowHideParticipantButton and isFullScreen all share this one instance.
     */
    final FullScreenHandler getLayoutController() {
        if (layoutController == null) {
            layoutController = new FullScreenHandler((BaseActivity) view.getHostActivity()
                    , view.getRootView(), view.getMicView(), view.getTopBarView()
                    , view.getCameraSwitchView(), view.getBottomBarView(), view.getAudioView()
                    , view.getSwitchView());
            layoutController.setEnabled(!"mi 9".equalsIgnoreCase(DeviceUtil.getModel())); //小米9上不启用
        }

        return layoutController;
    }

    private VideoPauseResumeHandler getVideoPauseResumeHandler() {
        if (videoPauseResumeHandler == null) {
            videoPauseResumeHandler = new VideoPauseResumeHandler();
        }

        return videoPauseResumeHandler;
    }

    /**
     * Lazily built with a MuteVolumeListener. stopCheckVoice also goes through this getter, so
     * cancelling can create the checker if it did not exist yet.
     */
    private VoiceCheckHandler getVoiceChecker() {
        if (voiceChecker == null) {
            voiceChecker = new VoiceCheckHandler();
            voiceChecker.setListener(new MuteVolumeListener(this));
        }

        return voiceChecker;
    }

    /**
     * 设置为耳机模式
     */
    final void setToHeadset() {
        Logger.info(TAG, "setToHeadset");
        AudioRouteManager.switchToHeadset();
    }

    /**
     * 继续/开始 统计各项数据
     */
    public void startAll() {
        // Refreshes the title, invite id and host name, registers the listeners, then starts the
        // statistic timer. The network checks and frame statistics are started separately, by
        // dealJoinConfSuccess.
        Logger.info(TAG, "onStart");

        //初始化会议相关、主持人和自己的状态
        initConfInfo();

        //注册功能回调
        registerAllListeners();

        //开始统计相关
        startStatisticTimer();
    }

    public void rejoin() {
        // ifReJoinConference counts this attempt before the delay is read, so the first three
        // calls wait 3000, 5000 and 8000 ms and the fourth finds the count at 3 and reports
        // onRejoinFailed. Before ResetConfRunnable is posted on the root view, the three switches
        // are disabled, the voice check is cancelled and the room client is destroyed, so the
        // delayed retry starts from released media.
        Logger.info(TAG, "rejoin");
        if (ifReJoinConference()) {
            // When a retry is allowed but the view is detached, the attempt is still counted, yet
            // nothing is scheduled.
            if (isViewAttached()) {
                //显示加载框
                view.showReconnectDialog();

                //麦克风、扬声器、摄像头设置为不可用状态
                view.setMuteSwitchClickable(false);
                view.setSpeakerSwitchClickable(false);
                view.setChangeVideoSwitchClickable(false);

                //停止检查音量
                stopCheckVoice();

                //释放媒体状态
                resetMediaState();

                //延时后重新加入会议
                view.getRootView().postDelayed(new ResetConfRunnable(this), getReJoinDelayTime());
            }
        } else {
            if (isViewAttached()) {
                view.onRejoinFailed();
            }
        }
    }

    /**
     * 结束统计定时器
     */
    public void releaseStatisticTimer() {
        // Nulling the field makes startStatisticTimer build a new TimerHandler the next time it
        // runs.
        if (statisticTimer != null) {
            statisticTimer.release();
            statisticTimer = null;
        }
    }

    /**
     * 释放帧率统计
     */
    public void releaseFrameDropedStatistic() {
        Logger.info(TAG, "releaseFrameDropedStatistic");
        getFrameDropStatistic().release();
    }

    /**
     * 在退出时释放资源
     */
    public void releaseVideoPauseResumeHandler() {
        Logger.info(TAG, "releaseVideoPauseResumeHandler");
        // Nulling the field lets submitVideoPauseResumeRequest create a new handler if requests
        // arrive later.
        if (videoPauseResumeHandler != null) {
            videoPauseResumeHandler.release();
            videoPauseResumeHandler = null;
        }
    }

    public void removeCameraInProgressListener() {
        Logger.info(TAG, "removeCameraInProgressListener");
        // Each add and remove method of this kind looks up its ListenerList on MediaSessionManager
        // and does nothing when the manager returns no list.
        ListenerList cameraHandler = MediaSessionManager.getInstance().getCameraHandler();
        if (cameraHandler != null) {
            cameraHandler.removeListener(cameraInProgressListener);
        }
    }

    public void removeConnectionStateListener() {
        Logger.info(TAG, "removeConnectionStateListener");
        ListenerList connectionStateHandler = MediaSessionManager.getInstance().getConnectionStateHandler();
        if (connectionStateHandler != null) {
            connectionStateHandler.removeListener(connectionStateListener);
        }
    }

    public void removeConsumersChangedListener() {
        Logger.info(TAG, "removeConsumersChangedListener");
        ListenerList consumersHandler = MediaSessionManager.getInstance().getConsumersHandler();
        if (consumersHandler != null) {
            consumersHandler.removeListener(consumersChangedListener);
        }
    }

    public void removeJoinRoomListener() {
        Logger.info(TAG, "removeJoinRoomListener");
        ListenerList joinRoomHandler = MediaSessionManager.getInstance().getJoinRoomHandler();
        if (joinRoomHandler != null) {
            joinRoomHandler.removeListener(joinRoomListener);
        }
    }

    public void removeMediaCapabilitiesCallback() {
        Logger.info(TAG, "removeMediaCapabilitiesCallback");
        ListenerList capabilitiesHandler = MediaSessionManager.getInstance().getCapabilitiesHandler();
        if (capabilitiesHandler != null) {
            capabilitiesHandler.removeListener(mediaCapabilitiesListener);
        }
    }

    public void removeActiveSpeakerListener() {
        // Removes otherNetQualityListener from the consumer-score list; this is the counterpart of
        // addActiveSpeakerListener.
        ListenerList consumerScoreHandler = MediaSessionManager.getInstance().getConsumerScoreHandler();
        if (consumerScoreHandler != null) {
            consumerScoreHandler.removeListener(otherNetQualityListener);
        }
    }

    public void removeMediaStatusListener() {
        // The media status listener is held by ZendaNexFacade rather than by a MediaSessionManager
        // list, so there is no list lookup or null check here.
        ZendaNexFacade.removeListener(mediaStatusListener);
    }

    public void removeProducersChangedListener() {
        Logger.info(TAG, "addProducersChangedListener");
        ListenerList producersHandler = MediaSessionManager.getInstance().getProducersHandler();
        if (producersHandler != null) {
            producersHandler.removeListener(producersChangedListener);
        }
    }

    /**
     * 删除网络质量检测监听
     */
    public void removeSelfNetQualityCheckByLocalCallbacks() {
        Logger.info(TAG, "removeSelfNetQualityCheckByLocalCallbacks");

        // The local network quality listener lives on the spatial-layer list, the same list
        // addSelfNetQualityCheckByLocalCallback adds it to.
        ListenerList spatialLayerHandler = MediaSessionManager.getInstance().getSpatialLayerHandler();
        if (spatialLayerHandler != null) {
            spatialLayerHandler.removeListener(selfNetQualityListener);
        }
    }

    /**
     * 更新参与者聊天信息
     */
    public void refreshParticipantChat() {
        // Only touches the fragment most recently opened by clickParticipantButton, re-running its
        // initViews to redraw it.
        if (participantChatFragment != null) {
            participantChatFragment.initViews();
        }
    }

    /**
     * 重置会议重新加入次数
     */
    public void resetReJoinTimes() {
        Logger.info(TAG, "resetReJoinTimes");
        reJoinTimes = 0;
    }

    /**
     * 设置为蓝牙模式
     */
    public void setToBluetooth() {
        Logger.info(TAG, "setToBlueTooth");
        AudioRouteManager.switchToBluetooth();
    }

    /**
     * 设置为扬声器模式
     */
    public void setToSpeaker() {
        Logger.info(TAG, "setToSpeaker");
        AudioRouteManager.switchToSpeaker();
    }

    public void startCheckOtherNetQuality() {
        Logger.info(TAG, "startCheckOtherNetQuality()");
        ZendaNexFacade.getNetQualityChecker().startCheckOtherNetQuality();
    }

    /**
     * 开始本地网络质量检测
     */
    public void startCheckSelfNetQualityByLocal() {
        Logger.info(TAG, "startCheckSelfNetQualityByLocal()");
        ZendaNexFacade.getNetQualityChecker().startCheckSelfNetQualityByLocal();
    }

    /**
     * 开始检测当前麦克风声音大小
     */
    public void startCheckVoice() {
        Logger.info(TAG, "startCheckVoice");
        getVoiceChecker().start();
    }

    /**
     * 开启统计定时器
     */
    public void startStatisticTimer() {
        if (statisticTimer == null) {
            // The timer is created once with 1000 and a DurationListener and then reused: repeated
            // calls start the same instance again until releaseStatisticTimer clears it.
            statisticTimer = new TimerHandler(1000, new DurationListener(this));
        }

        statisticTimer.start();
    }

    /**
     * 开启帧率统计
     */
    public void startFrameDropedStatistic() {
        Logger.info(TAG, "startFrameDropedStatistic");
        getFrameDropStatistic().startStatistic();
    }

    public void stopCheckOtherNetQuality() {
        Logger.info(TAG, "stopCheckOtherNetQuality()");
        ZendaNexFacade.getNetQualityChecker().stopCheckOtherNetQuality();
    }

    public void stopCheckSelfNetQualityByLocal() {
        Logger.info(TAG, "stopCheckSelfNetQualityByLocal()");
        ZendaNexFacade.getNetQualityChecker().stopCheckSelfNetQualityByLocal();
    }

    public RoomClient createRoomClient(String code, RoomOptions options) {
        return ZendaNexFacade.createRoomClient(code, options);
    }

    public RoomOptions createRoomOptions(boolean producer, boolean forceH264, boolean forceVP9) {
        return ZendaNexFacade.createRoomOptions(producer, forceH264, forceVP9);
    }

    /**
     * 切换音频
     *
     * @param newMute          指定newMute切换音频
     * @param isNeedSendCmdMsg 是否发送指令消息
     * @param isShowTipContent 是否显示提示语
     */
    public void switchAudioEnableWithNewMute(int newMute, boolean isNeedSendCmdMsg, boolean isShowTipContent) {
        // Mute codes 1, 2 and 3 all turn the mic off, and any other value, such as 0, turns it on.
        // The raw code, not the boolean, is what gets stored in the conference entity, shown on
        // the switch and sent. For example, newMute 2, the code initMuteState treats as forced
        // mute, mutes the mic and stores 2.
        Logger.info(TAG, "switchAudioEnalbeWithNewMute mute=" + newMute + ",ifSendCmdMsg=" + isNeedSendCmdMsg + ",ifShowSwitchTip=" + isShowTipContent);

        boolean switchRes = newMute == 1 || newMute == 2 || newMute == 3;

        //根据newMute开启或关闭麦克风
        if (switchRes) {
            ZendaNexFacade.muteMic();
        } else {
            ZendaNexFacade.unmuteMic();
        }

        //更改个人信息
        MediaSessionManager.getInstance().getConference().setPersonalConfMute(newMute);

        //更新UI
        if (isViewAttached()) {
            view.changeMuteSwitch(newMute);
        }

        if (isShowTipContent) {
            //显示麦克风开关提示语
            ToastUtil.showToastText(getString(switchRes ? R.string.microphone_is_off : R.string.microphone_is_on));
        }

        //发送指令消息
        if (isNeedSendCmdMsg) {
            // The command is sent for the own code only, joined with commas into one string, with
            // newMute and 1 as the other arguments. A send failure is logged and does not undo the
            // local mute change already applied.
            List<String> codes = new ArrayList<>();
            codes.add(AccountMemory.getInstance().getCode());

            try {
                CmdMsgSenderManager.getInstance().getRoomMsgSender(MediaSessionManager.getInstance().getConference().getConfId()).sendMute(newMute, 1, TextJoinUtils.join(codes, ","));
            } catch (Exception e) {
                Logger.error(TAG, "switchAudioEnable newMute= " + newMute + " e=" + ExceptionUtils.getStackTraceString(e));
            }
        }
    }

    @Override
    public void registerHeadSetPlugListener(Activity activity) {
        // Registers at most once, since a non-null receiver means it is already registered. The
        // filter covers wired headset plug events plus bluetooth headset connection and adapter
        // state changes, so the receiver hears all three kinds of change.
        Logger.info(TAG, "registerHeadSetPlugListener");
        if (headsetReceiver == null) {
            //初始化广播
            headsetReceiver = new HeadsetPlugReceiver();
            //定义意图过滤器对象，用于过滤各种不同的广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            Logger.info(TAG, "registerHeadSetPlugListener activity =" + activity);
            if (activity != null && !activity.isFinishing()) {
                activity.registerReceiver(headsetReceiver, intentFilter);
            } else {
                // Dropping the unregistered receiver lets a later call with a live activity try
                // again, and keeps unRegisterHeadSetPlugListener from unregistering a receiver
                // that was never registered.
                headsetReceiver = null;
            }
        }

    }

    @Override
    public void clickBackButton(Context context) {
        Logger.info(TAG, "clickBackButton");
        // Hosts get the sheet that offers both leave and end; all other users get the leave-only
        // sheet.
        String conferenceId = MediaSessionManager.getInstance().getConference().getConfId();

        //是否是主持人
        if (MediaSessionManager.getInstance().getConference().isHost()) {
            showLeaveOrEndConfDialog(context, conferenceId);
        } else {
            showUnHostLeaveConfDialog(context, conferenceId);
        }
    }

    @Override
    public void clickSwitchAudioButton(Context context, int oldMute) {
        Logger.info(TAG, "clickSwitchAudioButton oldMute=" + oldMute);


        // For a non-host, mute code 2 in either the conference or the personal state blocks
        // unmuting: when oldMute is non-zero, the tap opens the hand-up dialog instead of
        // toggling. Muting from oldMute 0 is still allowed, and hosts always toggle.
        if (!MediaSessionManager.getInstance().getConference().isHost()) {
            int confMute = MediaSessionManager.getInstance().getConference().getConfMute();//当前会议的静音状态
            int personalMute = MediaSessionManager.getInstance().getConference().getPersonalConfMute();//自己的静音状态
            if ((confMute == 2 || personalMute == 2) && oldMute != 0) {//强制静音
                handUpToSpeak(context);
                return;
            }
        }
        switchAudioEnableWithOldMute(oldMute);
    }

    @Override
    public void clickConfInfoButton(Context context, androidx.fragment.app.FragmentManager fragmentManager) {
        Logger.info(TAG, "clickConfInfoButton");

        // A new fragment is created on each click, and the field keeps only the latest one.
        confInfoDialog = ConfInfoBottomDialogFragment.newInstance();
        confInfoDialog.show(fragmentManager, "dialog");
    }

    /**
     * 显示会议中断弹窗
     *
     * @param content 弹窗内容
     */
    public void showConferenceDisconnectedDialog(Context context, String content) {
        Logger.info(TAG, "showConferenceDisconnectedDialog");

        // Returns with no dialog when the context or conference id is missing; an empty content
        // falls back to the default disconnect text.
        if (context == null) {
            Logger.info(TAG, "showConferenceDisconnectedDialog context->error");
            return;
        }

        String conferenceId = MediaSessionManager.getInstance().getConference().getConfId();

        if (com.blankj.utilcode.util.StringUtils.isEmpty(conferenceId)) {
            Logger.info(TAG, "showConferenceDisconnectedDialog conferenceId->error");
            return;
        }

        if (TextUtils.isEmpty(content)) {
            content = getString(R.string.conference_disconnected_dialog_content);
        }

        // The dialog is not cancelable, leaving the OK button as the way to dismiss it. Its
        // ExitConfClickListener is bound to the context and conference id of the first call, while
        // the message is replaced on every call.
        if (disconnectedDialog == null) {
            disconnectedDialog = new AlertDialog(context);
            disconnectedDialog.build();
            disconnectedDialog.setCancelable(false);
            disconnectedDialog.setPositiveButton(getString(R.string.ok), Color.parseColor(AlertDialog.AlertDialogColor.BLACK.getName()), new ExitConfClickListener(this, context, conferenceId));
        }
        disconnectedDialog.setMessage(content);
        disconnectedDialog.show();
    }

    /**
     * 退出会议
     *
     * @param isCloseRoom  当是创建人时是否是退出并关闭房间
     *                     0 - 否
     *                     1 - 是
     */
    public void exitConference(Context context, String conferenceId, int isCloseRoom) {
        // With isCloseRoom 0 the user only leaves; with 1 a creator also closes the room. The quit
        // request is sent first, and local media is then torn down without waiting for its
        // callback. ReconnectTask is posted 1500 ms later on a Handler bound to the calling
        // thread's Looper.
        Logger.info(TAG, "exitConference conferenceId=" + conferenceId + ",isCloseRoom=" + isCloseRoom);

        if (com.blankj.utilcode.util.StringUtils.isEmpty(conferenceId)) {
            Logger.info(TAG, "exitConference conferenceId->error");
            // An empty id is reported through exitConferenceFailed, and no request is sent.
            if (view != null) {
                view.exitConferenceFailed("exitConference conferenceId is null>error!");
            }
            return;
        }

        if (view != null) {
            view.showMessage("");
        }

        ConferenceRequests.quitConference(conferenceId, isCloseRoom, new ExitConferenceCallback(this, context, false, true));

        stopCheckVoice();
        //销毁mediasoup
        resetMediaState();
        new Handler().postDelayed(new ReconnectTask(this), 1500);
    }

    //处理视频开关
    public void submitVideoPauseResumeRequest(RecyclerView participantRecyclerView, List<ParticipantPojo> participantPojos, long delayTime) {
        Logger.info(TAG, "submitVideoPauseResumeRequest");
        // Passes the list, the participants and delayTime unchanged to the lazily created
        // pause/resume handler.
        getVideoPauseResumeHandler().submitRequest(participantRecyclerView, participantPojos, delayTime);
    }

    /**
     * 设置邀请入口
     */
    public void initConfInviteVisible(ConferenceEntity confInfo) {
        Logger.info(TAG, "initConfInviteVisible");

        if (confInfo == null) {
            Logger.error(TAG, "initConfInviteVisible confInfo is null>error!");
            return;
        }

        int lockRoom = confInfo.getLockRoom();//房间是否锁定，1时隐藏邀请入口
        if (isViewAttached()) {
            // lockRoom 1 hides the invite entry; every other value, including 0, shows it.
            view.setConfInviteVisible(lockRoom == 1 ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * 摄像头切换
     */
    public void changeCam(SurfaceViewRendererWrapper fullScreenRenderer) {
        // After the camera switches, the mirror is recomputed, because mirroring follows whether
        // the front camera is active; then the own participant row is refreshed.
        Logger.info(TAG, "changeCam");

        //摄像头切换
        ZendaNexFacade.changeCam();

        //更新渲染窗口镜像状态
        changeMirrorIfRenderSelf(fullScreenRenderer);

        //更新自己在参会人列表中的状态
        if (isViewAttached()) {
            String code = AccountMemory.getInstance().getCode();
            List<String> changedCodes = new ArrayList<>();
            changedCodes.add(code);
            view.updateParticipants(changedCodes, ParticipantAdapter.payloadSelect);
        }

    }

    public void updateSelectFullScreenRenderer(String code) {
        Logger.info(TAG, "updateSelectFullScreenRenderer code=" + code);

        // Missing view, layout or renderer ends the call early. The renderer is bound through
        // setLocalVideoView before the code is checked, so an empty code still leaves that binding
        // in place. The own code shows video only when its video producer is ready, and another
        // code only when its consumer is playing. Otherwise the image is cleared and the name and
        // avatar placeholder is shown; in the video case the placeholder is hidden and that code's
        // track is attached.
        if (!isViewAttached()) {
            return;
        }

        View noVideoLayout = view.getNoVideoLayoutView(); //无视频时显示
        SurfaceViewRendererWrapper renderer = view.getFullScreenSurfaceView();
        if (noVideoLayout == null) {
            Logger.error(TAG, "updateSelectFullScreenRenderer noVideoLayout is null>error!");
            return;
        }

        if (renderer == null) {
            Logger.error(TAG, "updateSelectFullScreenRenderer renderer is null>error!");
            return;
        }

        //绑定视频预览
        MediaSessionManager.getInstance().setLocalVideoView(renderer);

        if (TextUtils.isEmpty(code)) {
            Logger.error(TAG, "updateSelectFullScreenRenderer code is null>error!");
            return;
        }

        //选中的是自己
        if (AccountMemory.getInstance().isCurrentCode(code)) {
            boolean isProducerProduce = ZendaNexFacade.isProducerReady(ZendaNexFacade.getVideoProducer());
            Logger.info(TAG, "updateSelectFullScreenRenderer isProducerProduce=" + isProducerProduce);

            if (!isProducerProduce) {

                //加载并显示昵称、头像等基本信息
                showCurrentSelectUserInfo(code);

                //清除renderer
                renderer.clearImage();

                //显示无视频布局
                setNoVideoLayoutVisible(noVideoLayout, View.VISIBLE);

                return;
            }
        } else {
            boolean isConsumerPause = !ZendaNexFacade.isConsumerPlaying(ZendaNexFacade.getConsumerWrapperByCode(code));

            Logger.info(TAG, "updateSelectFullScreenRenderer isConsumerPause=" + isConsumerPause);
            if (isConsumerPause) {

                //加载并显示昵称、头像等基本信息
                showCurrentSelectUserInfo(code);

                //清除renderer
                renderer.clearImage();

                //显示无视频布局
                setNoVideoLayoutVisible(noVideoLayout, View.VISIBLE);
                return;
            }
        }

        setNoVideoLayoutVisible(noVideoLayout, View.GONE);
        renderer.attachTrack(code);
    }

    /**
     * 刷新媒体状态
     */
    public void refreshMediaState(boolean isShowLoading) {
        // Rebuilds and joins the room for the current conference id. The options are created with
        // producer, forceH264 and forceVP9 all false, and the returned RoomClient is not kept by
        // this class.
        if (isShowLoading && isViewAttached()) {
            //显示加载框
            view.showMessage("");
        }

        //ZendaNex 创建room
        createRoomClient(MediaSessionManager.getInstance().getConference().getConfId(), createRoomOptions(false, false, false));

        //MediaSoup加入房间
        ZendaNexFacade.join();
    }

    /**
     * 切换摄像头状态
     *
     * @param newVideoEnable 更新视频开启状态
     * @param isAbort        是否终止发送
     */
    public void switchVideoEnableWithNewEnable(boolean newVideoEnable, boolean isAbort) {
        // isAbort only matters when disabling, where it is passed to pauseCam. Unlike the audio
        // switch, the video command is sent on every call, including the initial state applied by
        // initVideoEnable. The personal video state is stored as 1 or 0.
        Logger.info(TAG, "switchVideoEnableWithNewEnable newVideoEnable=" + newVideoEnable);

        //暂停或恢复视频
        if (newVideoEnable) {
            ZendaNexFacade.resumeCam();
        } else {
            ZendaNexFacade.pauseCam(isAbort);
        }

        //更改个人信息
        MediaSessionManager.getInstance().getConference().setPersonalVideoEnable(newVideoEnable ? 1 : 0);

        if (isViewAttached()) {
            view.changeVideoSwitch(newVideoEnable);
        }

        List<String> codes = new ArrayList<>();
        codes.add(AccountMemory.getInstance().getCode());

        try {
            CmdMsgSenderManager.getInstance().getRoomMsgSender(MediaSessionManager.getInstance().getConference().getConfId()).sendVideoEnableCmd(newVideoEnable ? 1 : 0, TextJoinUtils.join(codes, ","));
        } catch (Exception e) {
            Logger.error(TAG, "switchVideoEnable newVideoEnable= " + newVideoEnable + " e=" + ExceptionUtils.getStackTraceString(e));
        }
    }

    /**
     * 停止检查声音
     */
    public void stopCheckVoice() {
        Logger.info(TAG, "stopCheckVoice");
        // Cancels pending work on the voice checker but keeps the checker; only releaseAll stops
        // and nulls it.
        getVoiceChecker().cancelPending();
    }

    /**
     * 切换音频
     *
     * @param oldMute 指定mute切换音频
     */
    public void switchAudioEnableWithOldMute(int oldMute) {
        // Toggles the mute code: an old code of 1, 2 or 3 becomes 0, and anything else becomes 1.
        // For example, oldMute 0 gives 1 and mutes, while oldMute 2 gives 0 and unmutes. The
        // toggle always sends the command and shows the tip.
        Logger.info(TAG, "switchAudioEnableWithOldMute oldMute=" + oldMute);

        switchAudioEnableWithNewMute(oldMute != 2 && oldMute != 1 && oldMute != 3 ? 1 : 0, true, true);
    }

    /**
     * 取消耳机插拔监听器
     */
    public void unRegisterHeadSetPlugListener(Activity activity) {
        Logger.info(TAG, "unRegisterHeadSetPlugListener");
        // The receiver is flagged as released before it is unregistered. Any exception, such as a
        // null activity or a receiver the platform no longer holds, is caught; the field is then
        // left set, so a later call tries again.
        try {
            if (headsetReceiver != null) {
                headsetReceiver.setReleased(true);
                activity.unregisterReceiver(headsetReceiver);
                headsetReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出分享菜单
     */
    public void clickConfInviteButton(Context context) {
        Logger.info(TAG, "clickConfInviteButton");

        // Shares the conference name and invite id as read from the conference entity at the
        // moment of the tap.
        ShareHandler.share(context, MediaSessionManager.getInstance().getConference().getConfName(), MediaSessionManager.getInstance().getConference().getConfInviteId());
    }

    public void initVoice(Context context, int oldVoiceState) {
        Logger.info(TAG, "initVoice oldVoiceState=" + oldVoiceState);

        // State -1 picks the route automatically; 0 and 3 go to headset, 2 to bluetooth and 1 to
        // speaker. Any other value leaves the routing unchanged.
        if (oldVoiceState == -1) { //自动切换音频输出
            checkToChangeSpeaker();
        } else if (oldVoiceState == 0 || oldVoiceState == 3) {
            //耳机模式
            setToHeadset();
        } else if (oldVoiceState == 2) {
            //蓝牙
            setToBluetooth();
        } else if (oldVoiceState == 1) {
            //扬声器模式
            setToSpeaker();
        }
    }


    /**
     * 显示网络质量检测窗口
     */
    public void clickNetQualityLevelButton(Context context, androidx.fragment.app.FragmentManager fragmentManager) {
        Logger.info(TAG, "clickNetQualityLevelButton");

        // A new fragment is created on each click, and no reference to it is kept.
        SelfNetQualityCheckByServerFragment netQualityFragment = SelfNetQualityCheckByServerFragment.newInstance();
        netQualityFragment.show(fragmentManager, "dialog");
    }

    /**
     * 设置麦克风初始状态和与其匹配的图标
     */
    public void initMuteState(ConferenceEntity confInfo) {
        Logger.info(TAG, "initMuteState");

        if (confInfo == null) {
            Logger.error(TAG, "initMuteState confInfo is null>error!");
            return;
        }

        // Applies the stored personal mute code without sending a command or showing the toggle
        // tip; only code 2 produces the forced-mute toast.
        int mute = confInfo.getPersonalConfMute();
        //2 主持人强制静音
        if (mute == 2) {
            ToastUtil.showToastText(getString(R.string.host_has_force_mute_all));
        }

        switchAudioEnableWithNewMute(mute, false, false);
    }

    /**
     * 更改全屏窗口镜像状态
     */
    public void changeMirrorIfRenderSelf(SurfaceViewRendererWrapper renderer) {
        Logger.info(TAG, "changeMirrorIfRenderSelf");

        // Mirroring is on only when the renderer's tag code is the own account and the front
        // camera is active; another peer's video is set to not mirrored.
        if (renderer == null) {
            Logger.error(TAG, "changeMirrorIfRenderSelf renderer is null>error!");
            return;
        }

        //渲染自己的视频
        String rendererCode = renderer.getSurfaceViewRendererTagCode();
        boolean isRenderSelf = AccountMemory.getInstance().isCurrentCode(rendererCode);
        renderer.setMirror(isRenderSelf ? MediaSessionManager.getInstance().isFrontCamera() : false);
    }

    /**
     * 切换摄像头状态
     *
     * @param oldEnableVideo 切换视频
     */
    public void switchVideoEnableWithOldEnable(boolean oldEnableVideo) {
        Logger.info(TAG, "switchVideoEnableWithOldMute oldEnableVideo=" + oldEnableVideo);

        // Inverts the old state; when this turns video off, the camera is paused with isAbort
        // true.
        switchVideoEnableWithNewEnable(!oldEnableVideo, true);

    }

    /**
     * 设置参会者人数
     *
     * @param count 参会人数
     */
    public void updateParticipantCount(int count) {
        Logger.info(TAG, "updateParticipantCount count=" + count);
        // the sheet's count view exists only once its view is created (show() commits later)
        if (participantChatFragment != null && participantChatFragment.getView() != null) {
            participantChatFragment.setCount(count);
        }
    }

    /**
     * 处理重新加入会议成功
     */
    public void dealRejoinSuccess(Context context) {
        Logger.info(TAG, "dealRejoinSuccess");
        // isRejoined must be read before resetReJoinTimes clears the counter. Both paths re-enable
        // the three switches and re-apply the audio route from the speaker switch state. A counted
        // retry asks the server to join again through RejoinCallback, while a first join goes
        // straight to dealJoinConfSuccess. A detached view skips all of it and leaves the counter
        // as it was.
        if (isViewAttached()) {
            view.hideLoading();

            //记录是否为重连
            boolean isRejoined = reJoinTimes > 0;
            resetReJoinTimes();

            //麦克风、扬声器、摄像头设置为可用状态
            view.setMuteSwitchClickable(true);
            view.setSpeakerSwitchClickable(true);
            view.setChangeVideoSwitchClickable(true);
            //恢复音频输出状态
            initVoice(view.getHostActivity(), view.getSpeakerSwitchState());

            if (isRejoined) {
                ConferenceRequests.joinConference(MediaSessionManager.getInstance().getConference().getConfInviteId(), MediaSessionManager.getInstance().getConference().getConfName(), new RejoinCallback(this, context, false, true));
            } else {
                //加入会议成功
                dealJoinConfSuccess();
            }
        }
    }

    /**
     * 切换扬声器状态
     *
     * @param oldVoiceState 之前的状态
     */
    public void switchVoiceStateWithOldState(Context context, int oldVoiceState) {
        // With bluetooth connected, the user picks the route from the popup. Without it, the
        // button toggles between two routes: states 0, 2 and 3 switch to speaker, state 1 switches
        // to headset, and other values do nothing.
        Logger.info(TAG, "switchVoiceStateWithOldState oldVoiceState=" + oldVoiceState);

        if (AudioRouteManager.isBluetoothConnected()) {
            showAudioOptionsPopup(context, oldVoiceState);
        } else {
            if (oldVoiceState == 0 || oldVoiceState == 3 || oldVoiceState == 2) {
                setToSpeaker();//需要切换为扬声器
            } else if (oldVoiceState == 1) {  //代表为扬声器状态
                setToHeadset();//需要切换为听筒状态
            }
        }
    }

    /**
     * 点击参与者列表按钮
     */
    public void clickParticipantButton(Context context, androidx.fragment.app.FragmentManager fragmentManager) {
        Logger.info(TAG, "clickParticipantButton");

        // A new sheet is created on each click; the field keeps the latest one, so
        // refreshParticipantChat and updateParticipantCount reach the sheet that is open.
        participantChatFragment = ParticipantChatFragment.newInstance();
        participantChatFragment.show(fragmentManager, "dialog");
    }

    /**
     * 设置视频初始状态和与其匹配的图标
     */
    public void initVideoEnable(ConferenceEntity confInfo) {
        Logger.info(TAG, "initVideoEnable");

        if (confInfo == null) {
            Logger.error(TAG, "initVideoEnable confInfo is null>error!");
            return;
        }

        int videoEnable = confInfo.getPersonalVideoEnable();//个人视频开启状态：0关闭，1开启
        // Any value other than 1 pauses the camera, with isAbort true.
        switchVideoEnableWithNewEnable(videoEnable == 1, true);
    }

    public void addCameraInProgressListener() {
        Logger.info(TAG, "addCameraInProgressListener");
        ListenerList cameraHandler = MediaSessionManager.getInstance().getCameraHandler();
        if (cameraHandler != null) {
            cameraHandler.addListener(cameraInProgressListener);
        }
    }

    /**
     * 举手发言
     */
    public void handUpToSpeak(Context context) {
        Logger.info(TAG, "handUpToSpeak");

        // Built once, with the context of the first call; the cancel and hand-up buttons are
        // handled by CancelClickListener and HandUpClickListener.
        if (handUpDialog == null) {
            handUpDialog = new AlertDialog(context);
            handUpDialog.build();
            handUpDialog.setCancelable(true);
            handUpDialog.setTitle(getString(R.string.hand_up_to_speak));
            handUpDialog.setMessage(getString(R.string.hand_up_to_speak_tip));
            handUpDialog.setNegativeButton(getString(R.string.cancel), new CancelClickListener(this));
            handUpDialog.setPositiveButton(getString(R.string.hand_up), new HandUpClickListener(this));
        }

        handUpDialog.show();
    }

    /**
     * 添加SDK连接状态监听器
     */
    public void addConnectionStateListener() {
        Logger.info(TAG, "addConnectionStateListener");
        ListenerList connectionStateHandler = MediaSessionManager.getInstance().getConnectionStateHandler();
        if (connectionStateHandler != null) {
            connectionStateHandler.addListener(connectionStateListener);
        }
    }

    public void addConsumersChangedListener() {
        Logger.info(TAG, "addConsumersChangedListener");
        ListenerList consumersHandler = MediaSessionManager.getInstance().getConsumersHandler();
        if (consumersHandler != null) {
            consumersHandler.addListener(consumersChangedListener);
        }
    }

    public void addFrontBackListener() {
        Logger.info(TAG, "addFrontBackListener");

        ActivityLifecycleDispatcher.getInstance().addListener(frontBackListener);
    }

    public void addJoinRoomListener() {
        Logger.info(TAG, "addJoinRoomListener");
        ListenerList joinRoomHandler = MediaSessionManager.getInstance().getJoinRoomHandler();
        if (joinRoomHandler != null) {
            joinRoomHandler.addListener(joinRoomListener);
        }
    }

    public void addMediaCapabilitiesCallback() {
        Logger.info(TAG, "addMediaCapabilitiesCallback");
        ListenerList capabilitiesHandler = MediaSessionManager.getInstance().getCapabilitiesHandler();
        if (capabilitiesHandler != null) {
            capabilitiesHandler.addListener(mediaCapabilitiesListener);
        }

    }

    public void registerAudioDeviceListener() {
        // The listener goes straight to AudioRouteManager with no list lookup, and releaseAll
        // removes it before disposing the manager.
        AudioRouteManager.addListener(audioDeviceListener);
    }

    /**
     * 添加其它参会人网络质量监听
     */
    public void addActiveSpeakerListener() {
        ListenerList consumerScoreHandler = MediaSessionManager.getInstance().getConsumerScoreHandler();
        if (consumerScoreHandler != null) {
            consumerScoreHandler.addListener(otherNetQualityListener);
        }
    }

    public void addMediaStatusListener() {
        ZendaNexFacade.addListener(mediaStatusListener);
    }

    public void addProducersChangedListener() {
        Logger.info(TAG, "addProducersChangedListener");
        ListenerList producersHandler = MediaSessionManager.getInstance().getProducersHandler();
        if (producersHandler != null) {
            producersHandler.addListener(producersChangedListener);
        }
    }

    /**
     * 添加网络质量检测监听
     */
    public void addSelfNetQualityCheckByLocalCallback() {
        Logger.info(TAG, "addSelfNetQualityCheckByLocalCallback");

        ListenerList spatialLayerHandler = MediaSessionManager.getInstance().getSpatialLayerHandler();
        if (spatialLayerHandler != null) {
            spatialLayerHandler.addListener(selfNetQualityListener);
        }
    }

    /**
     * 自动切换音频状态
     * 设置自适应模式（遵循：蓝牙耳机 -> 有线耳机 -> 扬声器）
     */
    public void checkToChangeSpeaker() {
        Logger.info(TAG, "checkToChangeSpeaker");

        if (AudioRouteManager.isBluetoothConnected()) {  //蓝牙耳机优先级最高
            setToBluetooth();
        } else if (AudioRouteManager.isWiredHeadsetConnected()) {  //有线耳机
            setToHeadset();
        } else {   //无耳机则为扬声器
            setToSpeaker();
        }
    }

    public void clickScreen() {
        Logger.info(TAG, "clickScreen()");
        // Delegates to the full-screen controller, which is created on first use.
        getLayoutController().clickScreen();
    }

    public void clickShowHideParticipantButton() {
        Logger.info(TAG, "clickShowHideParticipantButton()");
        getLayoutController().clickShowHideButton();
    }

    /**
     * 释放媒体状态
     */
    public void resetMediaState() {
        // Destroys the room client and releases the network quality checker. rejoin and
        // exitConference call it after stopCheckVoice, and refreshMediaState is what creates and
        // joins a room client again.
        ZendaNexFacade.destroyRoomClient();

        //重置网络质量检测
        ZendaNexFacade.releaseNetQualityChecker();
    }

    /**
     * 手指离开屏幕: 启动handler
     */
    public void fingerOffScreen() {
        Logger.info(TAG, "fingerOffScreen");
        fingerDown = false;
        // The timer is started only while the view is attached, whereas fingerOnScreen always
        // cancels it, creating it first if needed.
        if (isViewAttached())
            getFingerTouchHandler().start();
    }

    /**
     * 手指点击屏幕:取消handler
     */
    public void fingerOnScreen() {
        Logger.info(TAG, "fingerOnScreen");
        fingerDown = true;
        getFingerTouchHandler().cancel();
    }

    public long getReJoinDelayTime() {
        Logger.info(TAG, "getReJoinDelayTime");
        // Reads the count after ifReJoinConference has incremented it: 1 gives 3000, 2 gives 5000,
        // 3 gives 8000, and 0 or more than 3 gives 0.
        int delayTime = 0;
        if (reJoinTimes == 1)
            delayTime = 3000;
        else if (reJoinTimes == 2)
            delayTime = 5000;
        else if (reJoinTimes == 3)
            delayTime = 8000;
        return delayTime;
    }

    /**
     * 判断是否需要重新加入会议（最多3次），并累加重连次数
     */
    public boolean ifReJoinConference() {
        Logger.info(TAG, "ifReJoinConference mReJoinConferenceTimes=" + reJoinTimes);
        // The count is incremented on every call, allowed or not, so the answer depends on the
        // count before this call: 0, 1 and 2 allow a retry, and 3 or more refuse it.
        boolean ifReJoin = false;
        if (reJoinTimes < 3) {
            ifReJoin = true;
        }
        reJoinTimes += 1;
        return ifReJoin;
    }

    public void initConfInfo() {
        // Requires an attached view, since view is used without an attachment check.
        Logger.info(TAG, "initConfInfo");

        //初始化会议名称和人数
        view.showTitleBarTitle(MediaSessionManager.getInstance().getConference().getConfName(), MediaSessionManager.getInstance().getConference().getDefaultParticipantCount());

        //初始化会议ID，每3位加一个空格
        String inviteId = MediaSessionManager.getInstance().getConference().getConfInviteId();
        try {
            // Inserts a space after every full group of three characters and then trims the
            // trailing one: "123456789" becomes "123 456 789" and "1234567" becomes "123 456 7".
            // If formatting throws, the error is logged and the unformatted value is shown.
            inviteId = inviteId.replaceAll("(.{3})", "$1 ").trim();
        } catch (Exception e) {
            Logger.error(TAG, ExceptionUtils.getStackTraceString(e));
        }
        view.showTitleBarInviteId("ID: " + inviteId);

        //初始化Host名称
        view.showHostName(MediaSessionManager.getInstance().getConference().getConfHostName());

    }

    /**
     * 初始化会议状态：静音、摄像头开关状态、设置邀请入口
     */
    public void initConfState() {
        Logger.info(TAG, "initConfState");
        // Applies mute, then video, then invite visibility, all from the same conference entity; a
        // null entity makes each step log and return.
        ConferenceEntity confInfo = MediaSessionManager.getInstance().getConference();
        //初始化会议麦克风状态
        initMuteState(confInfo);

        //初始化会议视频状态
        initVideoEnable(confInfo);

        //设置邀请入口
        initConfInviteVisible(confInfo);
    }

    /**
     * 注册相关回调
     */
    public void registerAllListeners() {

        //注册activity前后台监听器
        addFrontBackListener();

        //注册音频设备监听器
        registerAudioDeviceListener();

        //注册EarPhone广播
        if (isViewAttached()) {
            // The headset receiver needs the host activity, so it is registered only while the
            // view is attached. The SDK listeners that follow are added either way, each skipped
            // only when its list is missing.
            registerHeadSetPlugListener(view.getHostActivity());
        }

        //通道状态回调
        addConnectionStateListener();

        //加入房间回调
        addJoinRoomListener();

        //摄像头状态
        addCameraInProgressListener();

        //本地音视频生产者状态变化回调
        addProducersChangedListener();

        //媒体能力回调
        addMediaCapabilitiesCallback();

        //本地消费者状态回调
        addConsumersChangedListener();

        //本地网络质量回调
        addSelfNetQualityCheckByLocalCallback();

        //其它参会人的网络质量回调
        addActiveSpeakerListener();
    }

    /**
     * 是否为全屏状态
     *
     * @return 是否是全屏
     */
    public boolean isFullScreen() {
        // Full screen means the controller reports its bars as hidden; asking creates the
        // controller if needed, which requires an attached view.
        boolean isFullScreen = getLayoutController().isHidden();
        Logger.info(TAG, "isFullScreen() isFullScreen=" + isFullScreen);
        return isFullScreen;
    }


}
