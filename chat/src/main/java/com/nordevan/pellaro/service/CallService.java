/*
 * Runs one voice or video call as an Android service, from launch through the Linphone call states
 * to teardown and the call record left in chat. Callers start it through start, startWithAddress
 * or startIfNotRepeat, which pack the peer and call type into an intent. onStartCommand copies
 * those values into the CallManager singleton, shows the notification and call screen, and
 * registers a Linphone listener. Listener callbacks turn call states into messages for
 * stateHandler, while other main-thread handlers and a Timer count ring time, push-wait time and
 * talk time. Every ending path goes through hangup, whose clearService saves the call message
 * once, reports analytics, drops the handlers, clears CallManager and stops the service so
 * onDestroy can detach the listener and EventBus.
 */
package com.nordevan.pellaro.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.call.CallEvaluationActivity;
import com.nordevan.pellaro.activity.call.NewCallActivity;
import com.nordevan.pellaro.activity.call.VideoCallActivity;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.config.ChatBgConfig;
import com.nordevan.pellaro.core.CalendarChatMsgFactory;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.event.BusyEvent;
import com.nordevan.pellaro.event.CallFailEvent;
import com.nordevan.pellaro.event.CallHangupEvent;
import com.nordevan.pellaro.event.CallStartEvent;
import com.nordevan.pellaro.event.ChatMsgUpdateEvent;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.event.callservice.ServiceDestroyEvent;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.manager.MsgSender;
import com.nordevan.pellaro.manager.CallNotifier;
import com.nordevan.pellaro.manager.CallStateChecker;
import com.nordevan.pellaro.manager.rating.CallRatingReporter;
import com.nordevan.pellaro.presenter.call.CallTipPresenter;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ServiceUtil;
import com.nordevan.pellaro.utils.NotifyUtil;
import com.nordevan.pellaro.utils.AudioDeviceUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.RingtoneUtil;
import com.nordevan.pellaro.view.floatwindow.FloatWindowManager;
import com.nordevan.pellaro.view.recordAndPlay.AudioPlayer;
import com.nordevan.pellaro.view.recordAndPlay.RecordPlayer;
import com.example.analysislib.AnalysisReporter;
import com.ypy.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.Reason;

/**
 * 呼叫服务
 */
public class CallService extends Service {

    public static final String TAG = "CallService";
    /**
     * Title for the failure notification; only an outgoing decline sets it, otherwise STATE_FAIL
     * fills in the default failure title.
     */
    private String failTitle = null;
    /**
     * Holds the protocol code from the call's error info. It is rewritten at CallEnd (408, 0 or
     * 487) and at Error (486), reported as-is in analytics, and turned into "Cancelled" by
     * getCallReason when it is 487.
     */
    int cleared;
    /**
     * Set once Linphone reports Connected; a CallEnd with no reason and code 0 is treated as
     * cancelled only while this is still false.
     */
    private boolean connected = false;
    /**
     * Set when outgoing ringing or early media starts, and passed to the missed-call notice to
     * tell whether the peer's phone rang.
     */
    private boolean ringing = false;
    /**
     * Body of the failure notification; STATE_FAIL shows a notification only when this is
     * non-empty.
     */
    private String failTip;
    /**
     * Guards clearService so the call message and analytics happen once per start, even when
     * hangup runs several times; onStartCommand resets it.
     */
    private boolean cleared2;
    /**
     * Created once by registerListener and removed from the core in onDestroy.
     */
    private LinphoneListener linphoneListener;
    /**
     * The CallManager singleton captured in onStartCommand; it is null until then, which
     * getCallType and showCallRatingPage check.
     */
    private CallManager callMemory;
    /**呼叫时长计时*/
    private Timer mTimer;
    /**是否呼出*/
    private static final String CALL_SERVICE_FLAG = "is_outgoing";
    /**目标ID*/
    private static final String CALL_SERVICE_REMOTE_CODE = "remote_code";
    /**目标名称*/
    private static final String CALL_SERVICE_REMOTE_NAME = "remote_name";
    /**通话类型*/
    private static final String CALL_SERVICE_TYPE = "call_type";
    /**通用呼叫地址*/
    private static final String CALL_SERVICE_COMMON_ADDRESS = "common_call_address";
    /**
     * 通用呼叫地址
     */
    private String commonCallAddress;
    /*呼叫原因*/
    private Reason reason;
    /**
     * 发起时间戳记录
     */
    private long outgoingTime = 0;
    /**
     * 接通时间
     */
    private long connectTime = 0;
    /**
     * 振铃时间戳记录
     */
    private long ringTime = 0;
    /**
     * 媒体流时间戳记录
     */
    private long streamTime = 0;
    /**呼叫时长*/
    private int elapsedSeconds;
    /**
     * 平均质量
     */
    private float averageQuality;
    /**
     * 发送的RTP包
     */
    private int rtpSent;
    /**
     * 收到的RTP包
     */
    private int rtpReceived;
    /**
     * 当前通话的ID
     */
    private String callId = "";


    /**
     * 电话状态变化
     */
    @SuppressLint("HandlerLeak")
    private Handler stateHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that builds the service, so
        // these cases run there in the order dealCallStateChanged posted them.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Connected: stop other audio, make sure audio is set up, mark CallManager
                // connected and start the talk timer.
                case STATE_CONNECTED: //接通
                    //停止播放音乐
                    AudioPlayer.stopAll();
                    //音频属性重置
                    if (!AudioDeviceUtils.isAudioPrepared()) {
                        AudioDeviceUtils.prepareAudio();
                    }
                    //标识当前通话已经处于连接中
                    CallManager.getInstance().setConnected(true);
                    //开始计时
                    startTimer();
                    // Clearing these flags ends the push-wait and ring-timeout loops, since both
                    // check their flag on each tick and stop rescheduling once it is false.
                    waitingPush = false;
                    timing = false;
                    break;
                // Streams running, either at first media or after a pause: the call is marked not
                // held and streaming, and the notification switches to the in-call tip.
                case STATE_RESUMED:
                    CallManager.getInstance().setOnHold(false);
                    CallManager.getInstance().setStreaming(true);
                    if (CallNotifier.getInstance() != null) {
                        CallNotifier.getInstance().updateTip(getString(R.string.new_calling));
                        CallNotifier.refresh(CallService.this);
                    }
                    break;
                // Failure or end: CallFailEvent is posted first, then the call is hung up, then
                // the notice is shown. hangup leaves this handler null, so no later state message
                // reaches this switch.
                case STATE_FAIL:
                    //呼叫失败事件
                    EventBus.getDefault().post(new CallFailEvent());
                    hangup();
                    if (!TextUtils.isEmpty(failTip)) {
                        // Busy and not-answered failures set only failTip, so the generic failure
                        // title is used unless a decline supplied its own.
                        if (failTitle == null) {
                            failTitle = VanishApplication.getAppContext().getString(R.string.tip_title_call_fail);
                        }
                        NotifyUtil.show(failTitle, failTip);
                    }
                    waitingPush = false;
                    break;
                // Paused by the remote side: the call is marked held and not streaming.
                case STATE_PAUSED:
                    CallManager.getInstance().setOnHold(true);
                    CallManager.getInstance().setStreaming(false);
                    break;
                // Sent for outgoing ringing or early media.
                case STATE_CALLING_RUNNING:
                    CallManager.getInstance().setRinging(true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Message codes that dealCallStateChanged sends to stateHandler.
     */
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_RESUMED = 2;
    private static final int STATE_FAIL = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_CALLING_RUNNING = 6;
    /**
     * True while an outgoing call that failed with NotFound or Method Not Allowed waits for the
     * peer to be reached by push; connect and failure clear it.
     */
    private boolean waitingPush = false;
    /**
     * Push-wait limit, counted in waitHandler ticks about one second apart.
     */
    private static final int PUSH_WAITING_MAX_SECONDS = 60;
    private int waitSeconds = 0;
    //等待超时handler
    @SuppressLint("HandlerLeak")
    private Handler waitHandler = new Handler() {
        // One-second loop started by waitServerPush. Each tick while waiting adds one to
        // waitSeconds, and at 60 the call ends as Busy, so getCallEndText and analytics report
        // Busy. Once waitingPush is false, the counter resets and the loop stops.
        @Override
        public void handleMessage(Message msg) {
            if (!waitingPush) {
                waitSeconds = 0;
                return;
            }
            waitSeconds++;
            if (waitSeconds >= PUSH_WAITING_MAX_SECONDS) {
                reason = Reason.Busy;
                hangup();
            }
            // hangup above runs clearService, which sets waitHandler to null, so this check ends
            // the loop right after a timeout.
            if (waitHandler != null) {
                waitHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    /**振铃时间*/
    private int ringSeconds = 0;
    /**预防呼叫失败*/
    private int preBusySeconds = -1;
    /**
     * Set after 30 seconds of outgoing ringing; only then does showCallOutFailedNotice show a tip.
     */
    private boolean needTip = false;
    /**
     * Gates ringTimeoutHandler. It is set at OutgoingInit for outgoing calls and in onStartCommand
     * for incoming ones, and cleared on connect, at a timed-out CallEnd and in clearService.
     */
    private boolean timing = false;
    /*通话超时handler*/
    @SuppressLint("HandlerLeak")
    private Handler ringTimeoutHandler = new Handler() {
        // One-second ring clock. ringSeconds counts from the start of timing, and preBusySeconds
        // counts from OutgoingRinging, starting at -1 so it stays idle until then. If an outgoing
        // call starts ringing at second 3, BusyEvent is posted on each tick from about second 23,
        // needTip turns on at 30, and at 60 the call is hung up and the missed-call tip shown.
        // Incoming calls only count here; CallEnd reads ringSeconds to mark them unanswered.
        @Override
        public void handleMessage(Message msg) {
            //未在计时
            if (!timing) {
                return;
            }
            ringSeconds++;
            if (preBusySeconds >= 0) {
                preBusySeconds++;
            }
            if (CallManager.getInstance().isOutgoing()) {
                if (preBusySeconds >= 20) {
                    LogUtils.d(TAG, "handlerAddmsg:" + preBusySeconds + " ->EBNoticPreBusy");
                    EventBus.getDefault().post(new BusyEvent());
                }
                if (ringSeconds >= 30) {
                    needTip = true;
                }
                if (ringSeconds >= 60) {
                    hangup();
                    showCallOutFailedNotice(ringing, needTip);
                    // Returning skips the reschedule below, so the loop ends after the timeout.
                    return;
                }
            }
            if (ringTimeoutHandler != null) {
                ringTimeoutHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * 开始一个通话
     *
     * @param context    context
     * @param isOutgoing 是否呼叫
     * @param remoteName 对方名称
     * @param remoteCode 对方Code
     * @param type       通话类型
     */
    public static void start(Context context, boolean isOutgoing, String remoteCode, String remoteName, int type) {
        // Same as startWithAddress with no common address, so the intent carries no address extra.
        startWithAddress(context, isOutgoing, remoteCode, remoteName, type, null);
    }

    /**
     * 开始一个通话
     *
     * @param context       context
     * @param isOutgoing    是否呼叫
     * @param remoteName    对方名字
     * @param remoteCode    对方Code
     * @param callType      通话类型
     * @param commonaddress 通用呼叫地址
     */
    public static void startWithAddress(Context context, boolean isOutgoing, String remoteCode, String remoteName, int callType, String commonaddress) {
        // Refuses to start while CallStateChecker reports a call in progress, and shows a toast
        // instead.
        if (!CallStateChecker.isCalling(context)) {
            Intent intent = new Intent(context, CallService.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean(CALL_SERVICE_FLAG, isOutgoing);
            bundle.putString(CALL_SERVICE_REMOTE_CODE, remoteCode);
            bundle.putString(CALL_SERVICE_REMOTE_NAME, remoteName);
            bundle.putInt(CALL_SERVICE_TYPE, callType);
            // The address extra is added only when non-empty. Otherwise readIntent reads null for
            // it, which insertCallMsg and shouldShowRating treat as an ordinary call.
            if (!TextUtils.isEmpty(commonaddress)) {
                bundle.putString(CALL_SERVICE_COMMON_ADDRESS, commonaddress);
            }
            intent.putExtras(bundle);
            // Stops any audio playing now so it does not overlap the call.
            AudioPlayer.getInstance().stopCurrent();
            // From Android O, the platform requires startForegroundService here, and the service
            // must then call startForeground shortly after; stopForeground in clearService ends
            // that state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 启动Service
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            Toast.makeText(context, context.getString(R.string.please_end_the_current_call), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 读取跳转的值
     *
     * @param intent 跳转的intent
     */
    private void readIntent(Intent intent) {
        // Copies the extras into the CallManager singleton, which the rest of the service and the
        // call screens read. A missing bundle leaves CallManager unchanged, and missing keys read
        // as false, 0 or null.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            boolean isOutgoing = bundle.getBoolean(CALL_SERVICE_FLAG);
            String remoteCode = bundle.getString(CALL_SERVICE_REMOTE_CODE);
            String remoteName = bundle.getString(CALL_SERVICE_REMOTE_NAME);
            int type = bundle.getInt(CALL_SERVICE_TYPE);
            String address = bundle.getString(CALL_SERVICE_COMMON_ADDRESS);
            CallManager callManager = CallManager.getInstance();
            callManager.setOutgoing(isOutgoing);
            callManager.setRemoteCode(remoteCode);
            callManager.setRemoteName(remoteName);
            callManager.setCallType(type);
            callManager.setCommonCallAddress(address);
            commonCallAddress = address;
        }
    }

    /**
     * 插入呼叫类消息到聊天窗口
     *
     * @param remoteCode    对方CODE
     * @param remoteName    对方名称
     * @param commonAddress 通用呼叫地址
     */
    private void insertCallMsg(final String remoteCode, String remoteName, String commonAddress) {
        // Builds the chat record of the call and stores it off the main thread. An outgoing call
        // is written as from the local user to the peer, and an incoming one the other way round.
        // The text comes from getCallEndText and is read now, before clearService clears
        // CallManager.
        LogUtils.d(TAG, "insertCallMsg");
        String localCode = SessionConfig.getLocalCode(VanishApplication.getAppContext());
        String localName = SessionConfig.getLocalName(VanishApplication.getAppContext());
        String fromCode, fromName, toCode, toName;
        if (CallManager.getInstance().isOutgoing()) {
            fromCode = localCode;
            fromName = localName;
            toCode = remoteCode;
            toName = remoteName;
        } else {
            fromCode = remoteCode;
            fromName = remoteName;
            toCode = localCode;
            toName = localName;

        }
        String msgText = getCallEndText();
        final ChatMsg chatMsg;
        // Audio calls take an extra argument: null for an ordinary call, or Boolean true when a
        // common address was used.
        if (CallManager.getInstance().getCallType() == CallManager.CALL_TYPE_AUDIO) {
            chatMsg = CalendarChatMsgFactory.createChatMsg(fromCode, fromName, toCode, toName, null, msgText,
                    TextUtils.isEmpty(commonAddress) ? null : true);
        } else {
            chatMsg = CalendarChatMsgFactory.createChatMsg(fromCode, fromName, toCode, toName, null, msgText);
        }
        // A call that never got through counts as unread in the chat list.
        final boolean addUnread = !CallManager.getInstance().isCallThrough();
        LogUtils.d(TAG, "insertCallMsg isUnReadMsgCountAddOne=" + addUnread);
        // The message ID becomes the Linphone call ID, the same value startIfNotRepeat passes to
        // isExist when deciding whether a call was already recorded.
        if (chatMsg != null && !TextUtils.isEmpty(callId)) {
            chatMsg.setId(callId);
        }

        // Saving, both update events and sending run in that order on the background executor. The
        // callable captures chatMsg and addUnread rather than CallManager, so clearing CallManager
        // right after does not change them.
        Task.call(new Callable() {
            @Override
            public Void call() {
                DatabaseManager.getDao(ChatMsgBiz.class).saveMsg(
                        ChatMsg.isTroopMsg(chatMsg), ChatMsg.getRemoteCode(chatMsg), chatMsg, true, addUnread);
                EventBus.getDefault().post(new ChatMsgUpdateEvent(ChatMsg.getRemoteCode(chatMsg), 1, chatMsg));
                EventBus.getDefault().post(new RefreshChatEvent());
                MsgSender.sendMsg(chatMsg);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

    }

    /**
     * 记录每个状态时长
     *
     * @param state state
     */
    private void recordTimestamp(LinphoneCall.State state) {
        // Keeps the first time each state is seen, in milliseconds; the zero checks ignore
        // repeats. Only OutgoingInit, StreamsRunning, Connected and OutgoingRinging are recorded,
        // and getRingDelay and getStreamDelay subtract these in pairs.
        if (state == LinphoneCall.State.OutgoingInit
                && 0 == outgoingTime) {
            outgoingTime = System.currentTimeMillis();
            LogUtils.d(TAG, "记住打电话时间" + outgoingTime);
            return;
        }
        if (state == LinphoneCall.State.StreamsRunning
                && 0 == streamTime) {
            streamTime = System.currentTimeMillis();
            LogUtils.d(TAG, "记住得到媒体流时间" + streamTime);
            return;
        }

        if (state == LinphoneCall.State.Connected
                && 0 == connectTime) {
            connectTime = System.currentTimeMillis();
            LogUtils.d(TAG, "记住连接时间" + connectTime);
            return;
        }

        if (state == LinphoneCall.State.OutgoingRinging
                && 0 == ringTime) {
            ringTime = System.currentTimeMillis();
            LogUtils.d(TAG, "记住Ring时间" + ringTime);
        }
    }

    /**
     * 设置失败提示
     */
    private void setFailTip(LinphoneCall call, Reason reason) {
        // Fills the notification texts for outgoing calls only. Incoming calls and other reasons
        // leave the previous values, and the Error branch sets failTip itself.
        if (null == call || null == reason) {
            return;
        }
        CallDirection direction = call.getDirection();
        // A decline is the only case that also sets a custom title.
        if (reason == Reason.Declined && direction == CallDirection.Outgoing) {
            failTitle = getString(R.string.tip_decline_title);
            failTip = getString(R.string.tip_decline);
            return;
        }
        if (reason == Reason.Busy && direction == CallDirection.Outgoing) {
            failTip = getString(R.string.tip_busy);
            return;
        }
        if (reason == Reason.NotAnswered && direction == CallDirection.Outgoing) {
            failTip = getString(R.string.tip_not_answers);
        }
    }

    /**
     * 电话状态变化
     *
     * @param lc      LinphoneCore
     * @param call    LinphoneCall
     * @param cstate  LinphoneCall.State
     * @param message message
     */
    private void dealCallStateChanged(final LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {
        //只处理当前通话
        LinphoneCall currentcall = lc.getCurrentCall();
        // Ignores callbacks for any call other than the core's current one. When the core has no
        // current call, as after a call ends, the event is handled.
        if ((lc.getCurrentCall() != null)
                && (currentcall == null || (!currentcall.equals(call)))) {
            return;
        }
        //拨号中
        if (cstate == LinphoneCall.State.OutgoingInit) {
            // Plays the local outgoing ring until the peer rings or sends early media.
            playOutgoingRing();
        } else if (cstate == LinphoneCall.State.OutgoingRinging || cstate == LinphoneCall.State.OutgoingEarlyMedia) {
            // Ringing or early media replaces the local ring, starts preBusySeconds at 0 and marks
            // CallManager ringing.
            stopPlayback();
            ringing = true;
            preBusySeconds = 0;
            // The null check covers callbacks that arrive after clearService dropped stateHandler.
            if (stateHandler == null) {
                return;
            }
            stateHandler.sendEmptyMessage(STATE_CALLING_RUNNING);
        } else if (cstate == LinphoneCall.State.Connected) {
            // The core's current call is stored in CallManager so linphoneHangup can terminate
            // exactly that call.
            postCallStartEvent();
            connected = true;
            CallManager.getInstance().setCurrentCall(CoreHolder.getCore().getCurrentCall());
            if (stateHandler == null) {
                return;
            }
            stateHandler.sendEmptyMessage(STATE_CONNECTED);
        } else if (cstate == LinphoneCall.State.StreamsRunning) {
            if (stateHandler == null) {
                return;
            }
            stateHandler.sendEmptyMessage(STATE_RESUMED);
        } else if (cstate == LinphoneCall.State.PausedByRemote) {
            if (stateHandler == null) {
                return;
            }
            stateHandler.sendEmptyMessage(STATE_PAUSED);
        } else if (cstate == LinphoneCall.State.CallEnd) {
            // Takes the reason and code from the call's error info, then overrides them when the
            // ring clock hit 60 seconds: NotAnswered with 408 for outgoing calls and with 0 for
            // incoming ones.
            reason = call.getErrorInfo().getReason();
            cleared = call.getErrorInfo().getProtocolCode();
            LogUtils.d(TAG, "dealCallStateChanged->LinphoneCall.State.CallEnd:mReason=" + reason + " mcode=" + cleared + " message=" + message);
            if (ringSeconds >= 60) {//超出时间
                if (CallManager.getInstance().isOutgoing()) {
                    reason = Reason.NotAnswered;
                    cleared = 408;  //TIMEOUT
                } else {
                    reason = Reason.NotAnswered;
                    cleared = 0;//未接
                }
                timing = false;
            }
            setFailTip(call, reason);
            // For example, an unconnected call ending with reason None and code 0 is stored as
            // 487, which getCallReason reports as "Cancelled".
            if (cleared == 0 && reason.equals(Reason.None) && !connected) {
                //未接通且无原因时按取消(487)处理
                cleared = 487;
            }
            if (stateHandler == null) {
                return;
            }
            stateHandler.sendEmptyMessage(STATE_FAIL);
        } else if (cstate == LinphoneCall.State.Error) {
            reason = call.getErrorInfo().getReason();
            cleared = call.getErrorInfo().getProtocolCode();
            LogUtils.d(TAG, "dealCallStateChanged->LinphoneCall.State.Error:mReason=" + reason + " mcode=" + cleared + " message=" + message);
            //是否要等待后台Push
            if ("Method Not Allowed".equals(message) || reason == Reason.NotFound) {
                // For these two errors, the service keeps the call open and waits for the peer to
                // be reached by push instead of failing.
                waitServerPush();
                return;
            }
            // Busy is forced to code 486, code 482 gets its own tip, and anything else is shown as
            // not answered.
            if (reason == Reason.Busy) {
                cleared = 486;
                failTip = getString(R.string.tip_busy);
            } else if (cleared == 482) {
                failTip = getString(R.string.tip_482);
            } else {
                failTip = getString(R.string.tip_not_answers);
            }
            if (stateHandler == null) {
                return;
            }
            stateHandler.sendEmptyMessage(STATE_FAIL);
        }
    }

    /**
     * 显示呼出失败提示
     */
    private void showCallOutFailedNotice(boolean isRings, boolean needtip) {
        // The notice appears only once needTip is set, that is after 30 seconds of outgoing ring
        // time; isRings tells CallTipPresenter whether ringing ever started.
        LogUtils.d(TAG, "showCallOutFailedNotice: isRing=" + isRings + " isNeedTip=" + needtip);
        if (!needtip) {
            return;
        }
        CallTipPresenter.show(isRings, callMemory.getCommonCallAddress(), callMemory);
    }

    /**
     * 是否在通话中
     */
    public static boolean isInCall(Context context) {
        // True while this service runs, which lasts from start until clearService stops it.
        return ServiceUtil.isRunning(context, CallService.class);
    }

    /**
     * 开始播放通话结束铃声
     */
    public static void startCallEndRing() {
        // Static, so the tone can play after the service stops. Speaker mode is read now because
        // by the time the delayed runnable runs, hangup has gone on to clearService, which clears
        // CallManager. Every ending of the sound, whether normal, error or exception, stops the
        // player and resets audio.
        LogUtils.d(TAG, " startCallEndRing");
        LogUtils.d(TAG, " startCallEndRing mode = " + AudioDeviceUtils.getAudioMode());
        final boolean isSpeakerMode = CallManager.getInstance().isSpeakerMode();
        final Uri uri = Uri.parse(RingtoneUtil.getCallEndRingtone());
        // A Handler created here binds to the calling thread's Looper, so callers need a thread
        // that has one; in this service that is the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecordPlayer.getInstance().play(null, uri, false, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        LogUtils.d(TAG, "startCallEndRing onCompletion");
                        RecordPlayer.stop();
                        AudioDeviceUtils.resetAudio();
                    }
                }, new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        RecordPlayer.stop();
                        AudioDeviceUtils.resetAudio();
                        return false;
                    }
                }, new AudioPlayer.ExceptionListener() {
                    @Override
                    public void onException() {
                        RecordPlayer.stop();
                        AudioDeviceUtils.resetAudio();
                    }
                }, isSpeakerMode);
            }
        }, 50);
    }

    /**
     * 停止Service
     *
     * @param context context
     */
    public static void stopService(Context context) {
        // Stops the service by class; onDestroy then runs.
        Intent intent = new Intent(context, CallService.class);
        context.stopService(intent);
    }

    /**
     * 启动通话服务并且检查是否重复
     *
     * @param context    context
     * @param isOutgoing 是否呼叫
     * @param remoteCode 对方Code
     * @param remoteName 对方名称
     * @param type       通话类型
     * @param callId     通话ID
     */
    public static void startIfNotRepeat(final Context context, final boolean isOutgoing, final String remoteCode, final String remoteName, final int type, final String callId) {
        // Avoids ringing for a call that is already saved. An empty callId skips the check.
        // Otherwise isExist runs on the background executor and its result is read on the UI
        // thread, where start can show a toast or start the service.
        LogUtils.d(TAG, "startCallServiceAndCheckCallIsRepeat:callId == " + callId);
        if (TextUtils.isEmpty(callId)) {
            LogUtils.d(TAG, "startCallServiceAndCheckCallIsRepeat:callId is null!");
            start(context, isOutgoing, remoteCode, remoteName, type);
        } else {
            //查询该通话ID是否已存在
            Task.call(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return DatabaseManager.getDao(ChatMsgBiz.class).isExist(false, remoteCode, callId);
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) throws Exception {
                    // getResult is read only when getError is null, so a failed query counts as
                    // not existing and the call still starts.
                    boolean isExist = task.getError() == null && task.getResult();
                    if (isExist) {
                        LogUtils.e(TAG, "startCallServiceAndCheckCallIsRepeat:callId is existed! callId=" + callId);
                    } else {
                        LogUtils.d(TAG, "startCallServiceAndCheckCallIsRepeat:callId is not exist! callId=" + callId);
                        CallService.start(context, isOutgoing, remoteCode, remoteName, type);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void postCallStartEvent() {
        EventBus.getDefault().post(new CallStartEvent());
    }

    /**
     * Linphone callback adapter; every state change passes through callState before
     * dealCallStateChanged.
     */
    private class LinphoneListener extends LinphoneCoreListenerBase {

        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate,
                              String message) {
            super.callState(lc, call, cstate, message);
            LogUtils.d(TAG, "Call state: " + cstate + "(" + message + ")");
            //记录时间戳，用于分析
            if (CallManager.getInstance().isOutgoing() && AnalyticsUtils.isEnabled()) {
                // Timestamps are kept only for outgoing calls with analytics on, since only the
                // outgoing report uses the delays and dial time.
                recordTimestamp(cstate);
            }
            //获取本次通话ID
            if (call.getCallLog() != null) {
                // The call ID is refreshed on every callback, so the last reported value is the
                // one insertCallMsg and analytics use.
                callId = call.getCallLog().getCallId();
            }
            // Outgoing calls start the ring clock at OutgoingInit; incoming calls start it in
            // onStartCommand.
            if (CallManager.getInstance().isOutgoing() && cstate.equals(LinphoneCall.State.OutgoingInit)) {
                timing = true;
                ringTimeoutHandler.sendEmptyMessage(0);
            }
            dealCallStateChanged(lc, call, cstate, message);
        }

        @Override
        public void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats) {
            super.callStatsUpdated(lc, call, stats);
            // Keeps only the latest statistics, overwriting earlier ones; they are read at the end
            // for analytics and CallRatingReporter.
            averageQuality = call.getAverageQuality();
            rtpReceived = call.getAudioPackageRecv();
            rtpSent = call.getAudioPackageSent();
            LogUtils.d(TAG, "AverageQuality:" + averageQuality + " RTPReceive:" + rtpReceived + " RTPSend:" + rtpSent);
        }

    }


    /**
     * 注册监听
     */
    private void registerListener() {
        // Adds the listener once per service instance; onDestroy removes it and sets the field
        // back to null.
        if (null == linphoneListener) {
            linphoneListener = new LinphoneListener();
            LinphoneCore core = CoreHolder.getCore();
            if (core != null) {
                core.addListener(linphoneListener);
            }
        }
    }

    /**
     * Ring played through RecordPlayer while dialing; stopPlayback releases it on ringing or early
     * media. The boolean argument is true for any call type other than audio.
     */
    private void playOutgoingRing() {
        final Uri uri = Uri.parse(RingtoneUtil.getOutgoingRingtone());
        RecordPlayer.getInstance().play(null, uri, false, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }
        }, new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                AudioPlayer.stop();
                return false;
            }
        }, new AudioPlayer.ExceptionListener() {
            @Override
            public void onException() {
                AudioPlayer.stop();
            }
        }, CallManager.getInstance().getCallType() != CallManager.CALL_TYPE_AUDIO, true);
    }

    private static void stopPlayback() {
        RecordPlayer.release();
    }

    /**
     * 等待后台推送
     */
    private void waitServerPush() {
        // Keeps the failed call open by flagging UserManager, preparing audio, playing the bundled
        // call ring resource and starting the one-second waitHandler loop. That loop hangs up as
        // Busy after 60 ticks unless a connect or failure clears waitingPush first. clearService
        // resets the UserManager flag.
        LogUtils.d(TAG, "doWaitServerSendPush");
        UserManager.getInstance().setWaitingServerPush(true);
        AudioDeviceUtils.prepareAudio();
        final Uri uri = Uri.parse("android.resource://" +
                VanishApplication.getAppContext().getPackageName() + "/" + R.raw.audio_call_ring);
        AudioPlayer.getInstance().play(null, uri, false, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }
        }, new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                AudioPlayer.stop();
                return false;
            }
        }, new AudioPlayer.ExceptionListener() {
            @Override
            public void onException() {
                AudioPlayer.stop();
            }
        }, false, 0);
        waitingPush = true;
        if (null != waitHandler) {
            waitHandler.sendEmptyMessage(0);
        }
    }


    /**
     * The service is only started, never bound, so binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers with EventBus so CallHangupEvent reaches onEventMainThread.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs after clearService's stopService. It detaches the Linphone listener and EventBus, then
     * posts ServiceDestroyEvent.
     */
    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        super.onDestroy();
        LinphoneCore core = CoreHolder.getCore();
        if (null != core && null != this.linphoneListener) {
            core.removeListener(linphoneListener);
            linphoneListener = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().post(new ServiceDestroyEvent());

    }


    /**
     * Order matters: readIntent fills CallManager before the notification, listener and call
     * screen read it. Incoming calls start the ring clock here because they get no OutgoingInit.
     * START_NOT_STICKY keeps the system from recreating the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "onStartCommand");
        readIntent(intent);
        callMemory = CallManager.getInstance();
        //显示通知
        CallNotifier.show(this, callMemory.isOutgoing(), callMemory.getRemoteCode(), callMemory.getRemoteName(), callMemory.getCallType());
        registerListener();
        showFloatActivity();

        if (!callMemory.isOutgoing()) {//如果没发起
            timing = true;
            ringTimeoutHandler.sendEmptyMessage(0);
        }
        // Allows one call record and one analytics report per start.
        cleared2 = false;
        return START_NOT_STICKY;
    }

    /**
     * Audio calls open NewCallActivity with the common address; all other types open
     * VideoCallActivity with the call type.
     */
    public void showFloatActivity() {
        CallManager callmemory = CallManager.getInstance();
        LogUtils.d(TAG, "showFloatActivity callType = " + callmemory.getCallType());
        if (callmemory.getCallType() == CallManager.CALL_TYPE_AUDIO) {
            NewCallActivity.launch(this, callmemory.isOutgoing(), callmemory.getRemoteCode(), callmemory.getRemoteName(),callmemory.getCommonCallAddress());
        } else {
            VideoCallActivity.start(this, callmemory.isOutgoing(), callmemory.getRemoteCode(), callmemory.getRemoteName(), callmemory.getCallType());
        }
    }

    /**
     * EventBus delivers this on the main thread. The call is hung up first in every case. The
     * missed-call notice follows only when the hangup was not by the user and the call was
     * outgoing and never got through, and it also needs needTip.
     */
    public void onEventMainThread(CallHangupEvent event) {
        LogUtils.d(TAG, "EBCallServiceHandup");
        hangup();
        if (callMemory == null) {
            return;
        }
        if (event.isHangupBySelf()) {
            LogUtils.d(TAG, "EBCallServiceHangup: hang by self!");
            return;
        }
        if (!callMemory.isCallThrough() && callMemory.isOutgoing()) {
            showCallOutFailedNotice(ringing, needTip);
        }
    }


    /**
     * 结束通话
     */
    private void hangup() {
        // Every path that ends a call comes here: terminate in Linphone, queue the end tone, offer
        // rating, then release everything. Rating runs before clearService because clearService
        // clears CallManager, which showCallRatingPage reads through callMemory.
        LogUtils.d(TAG, "hangup");
        linphoneHangup();
        //播放通话结束铃声
        startCallEndRing();
        //显示通话评分界面
        showCallRatingPage();
        clearService();
    }

    /**
     * Terminates the call stored at Connected. When none was stored, as for a call that never
     * connected, all calls in the core are terminated.
     */
    private void linphoneHangup() {
        LogUtils.d(TAG, "linphoneHandup");
        LinphoneCore core = CoreHolder.getCore();
        if (core != null) {
            LinphoneCall call = CallManager.getInstance().getCurrentCall();
            if (call != null) {
                core.terminateCall(call);
            } else {
                core.terminateAllCalls();
            }
        } else {
            LogUtils.d(TAG, "linphoneHandup LinphoneCore ->null");
        }
    }

    /**
     * 释放资源
     */
    private void clearService() {
        // Can run more than once. Handlers are emptied and nulled so that queued state or
        // push-wait messages are dropped.
        LogUtils.d(TAG, "clearService");
        timing = false;
        CallNotifier.cancel();
        // The chat message and analytics report are produced only on the first run after each
        // start.
        if (!cleared2) {
            cleared2 = true;
            CallManager callManager = CallManager.getInstance();
            //呼叫类消息入库
            insertCallMsg(callManager.getRemoteCode(), callManager.getRemoteName(), callManager.getCommonCallAddress());

            if (AnalyticsUtils.isEnabled()) {
                reportCallAnalysis();
            }
        }
        if (stateHandler != null) {
            stateHandler.removeCallbacksAndMessages(null);
            stateHandler = null;
        }
        if (waitHandler != null) {
            waitHandler.removeCallbacksAndMessages(null);
            waitHandler = null;
        }
        // Resets and releases audio, clears push waiting, stops the talk timer and foreground
        // state, passes the last CallManager state to the float window before clearing it, then
        // stops the service.
        AudioPlayer.reset();
        UserManager.getInstance().setWaitingServerPush(false);
        AudioPlayer.release();
        stopTimers();
        stopForeground(true);
        // Runs before CallManager.clear so the float window sees the final call state.
        FloatWindowManager.getInstance().updateState(CallManager.getInstance().getState());
        CallManager.getInstance().clear();
        stopService(this);
    }

    /**
     * @return 呼叫结束提示
     */
    private String getCallEndText() {
        // A call that got through yields the call-time label plus the formatted duration.
        // Otherwise the text depends on direction and reason. For outgoing calls, Busy and
        // NotAnswered share the no-response text, Declined has its own, and anything else reads as
        // cancelled. For incoming calls, Busy and unlisted reasons read as cancelled. With no
        // reason it returns null.
        String msgText = null;
        if (CallManager.getInstance().isCallThrough()) {
            msgText = getString(R.string.call_state_call_times) + DateUtils.formatDuration(CallManager.getInstance().getElapsedSeconds());
        } else if (reason != null) {
            LogUtils.d(TAG, "dealCallOverReason:" + reason.toString());

            if (CallManager.getInstance().isOutgoing()) {
                if (reason == Reason.Busy) {
                    msgText = getString(R.string.call_state_to_other_side_no_response);
                } else if (reason == Reason.Declined) {//对方拒绝
                    msgText = getString(R.string.call_state_to_refused_by_other_side);
                } else if (reason == Reason.NotAnswered) {
                    msgText = getString(R.string.call_state_to_other_side_no_response);
                } else {
                    msgText = getString(R.string.call_state_to_canceled);
                }
            } else {
                if (reason == Reason.Busy) {
                    msgText = getString(R.string.call_state_from_canceled);
                } else if (reason == Reason.NotAnswered) {
                    msgText = getString(R.string.call_state_from_not_answered);
                } else if (reason == Reason.Declined) {
                    msgText = getString(R.string.call_state_from_refused);
                } else {
                    msgText = getString(R.string.call_state_from_canceled);
                }
            }
        }
        return msgText;
    }

    /**
     * 发送通话分析
     */
    private void reportCallAnalysis() {
        // Nothing is reported without a reason, which also keeps getCallReason from calling
        // toString on null.
        LogUtils.d(TAG, "getCallAnalyMsg");
        if (null == reason) {
            LogUtils.d(TAG, "getCallAnalyMsg mReason->error");
            return;
        }
        HashMap<Integer, String> callMap = buildCallStatsMap();
        if (null == callMap) {
            LogUtils.d(TAG, "getCallAnalyMsg callMap->error");
            return;
        }
        AnalysisReporter.report(VanishApplication.getAppContext(), callMap, AnalyticsUtils.getAnalysisKey());
    }

    /**
     * 构建通话分析数据
     *
     * @return MAP
     */
    private HashMap<Integer, String> buildCallStatsMap() {
        // Outgoing reports use ChatBgConfig.callEventKey and include the ring and stream delays
        // and the encoded dial time. Incoming ones use "rcall", drop both delays and encode
        // CallManager's start time. The arguments are positional, so the two lists differ in
        // layout.
        HashMap<Integer, String> map;
        if (CallManager.getInstance().isOutgoing()) {
            map = EventParams.buildParams(
                    ChatBgConfig.callEventKey,
                    AnalyticsUtils.getNetworkType(),//网络类型
                    AnalyticsUtils.getAppVersion(),//App版本
                    getRingDelay(),//振铃延迟
                    getStreamDelay(),//媒体流延迟
                    cleared,
                    getCallReason(),//通话原因
                    elapsedSeconds,//通话时长
                    getCallQuality(),//通话质量
                    rtpSent,//发送包
                    rtpReceived,//收到包
                    getCallType(),//通话类型:a,v
                    callId,//通话ID
                    CallManager.getInstance().getRemoteCode(),
                    AnalyticsUtils.encode(outgoingTime)
            );
        } else {
            //呼入
            map = EventParams.buildParams(
                    "rcall",
                    AnalyticsUtils.getNetworkType(),//网络类型
                    AnalyticsUtils.getAppVersion(),//App版本
                    cleared,
                    getCallReason(),//通话原因
                    elapsedSeconds,//通话时长
                    getCallQuality(),//通话质量
                    rtpSent,//发送包
                    rtpReceived,//收到包
                    getCallType(),
                    callId,//通话ID
                    CallManager.getInstance().getRemoteCode(),
                    AnalyticsUtils.encode(CallManager.getInstance().getStartTime())
            );
        }
        return map;
    }

    /**
     * 上报振铃延迟时长
     */
    private String getRingDelay() {
        // Milliseconds from OutgoingInit to OutgoingRinging; for example, 1000 and 1800 give
        // "800". If ringing was never recorded, ringTime stays 0, the difference is negative and
        // the result is "None".
        LogUtils.d(TAG, "getRdelay ringTime =" + ringTime + " outGoingtime =" + outgoingTime);
        if (ringTime - outgoingTime <= 0) {
            return "None";
        } else {
            return (ringTime - outgoingTime) + "";
        }
    }

    /**
     * 上报媒体流延迟时长
     */
    private String getStreamDelay() {
        // Milliseconds from Connected to StreamsRunning, or "None" when streams were never
        // recorded or the difference is zero or negative.
        LogUtils.d(TAG, "CallEvent getMsDelay StreamTime =" + streamTime + " ConnectTime =" + connectTime);
        if (streamTime - connectTime <= 0) {
            return "None";
        } else {
            return (streamTime - connectTime) + "";
        }
    }

    /**
     * 上报通话结束原因
     */
    private String getCallReason() {
        // Code 487 is reported as "Cancelled"; any other code reports the Linphone reason name.
        LogUtils.d(TAG, "CallEvent getCallReason mcode = " + cleared);
        String reason = null;
        if (cleared == 487) {
            reason = "Cancelled";
        } else {
            reason = this.reason.toString();
        }
        return reason;
    }

    /**
     * 上报平均质量
     */
    private String getCallQuality() {
        // Two decimals, so 3.5 becomes "3.50"; the decimal separator follows the default locale.
        LogUtils.d(TAG, "CallEvent getCallQuality ");
        return new DecimalFormat("0.00").format(averageQuality);
    }

    /**
     * 上报通话类型
     */
    private String getCallType() {
        // Maps 0 to "a" and 1 to "v"; other types, or a missing callMemory, give "".
        LogUtils.d(TAG, "CallEvent getCallType");
        if (null == callMemory) {
            LogUtils.d(TAG, "getCallType mCallMemory->error");
            return "";
        }
        String type;
        int mediaType = callMemory.getCallType();
        if (mediaType == 0) {
            type = "a";
        } else if (mediaType == 1) {
            type = "v";
        } else {
            type = "";
        }
        return type;
    }

    /**
     * 显示通话评分界面
     */
    private void showCallRatingPage() {
        // Only calls that got through are rated. Their packet counts and duration are reported
        // first. Then the evaluation screen opens unless one is already on the activity stack, or
        // a default rating is reported when rating is not to be shown.
        if (null == callMemory) {
            LogUtils.d(TAG, "showCallRatingPage: mCallMemory is null>error!!");
            return;
        }
        if (!callMemory.isCallThrough()) {
            LogUtils.d(TAG, "showCallRatingPage:not call through!");
            return;
        }
        CallRatingReporter.report(rtpSent, rtpReceived, elapsedSeconds);
        if (shouldShowRating()) {
            if (ActivityStack.getInstance().hasActivity(CallEvaluationActivity.class)) {
                LogUtils.d(TAG, "showCallRatingPage has CallEvaluationActivity");
                return;
            } else {
                CallEvaluationActivity.startWithCallId(callMemory.getContext(), callMemory.getCallId());
            }
        } else {
            CallRatingReporter.reportDefault();
            return;
        }
    }

    /**
     * 是否开启通话评分
     */
    private boolean shouldShowRating() {
        // Returns true only when SessionConfig.isRatingEnabled returns false and callMemory has no
        // common call address.
        boolean isRatingDisabled = SessionConfig.isRatingEnabled(this);
        boolean isNotCommonCall = TextUtils.isEmpty(callMemory.getCommonCallAddress());
        return !isRatingDisabled && isNotCommonCall;
    }

    //计数任务
    class ElapsedTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread once a second, starting one second after start, and hands the
         * count to the main thread through elapsedHandler. After stopTimers nulls the handler, a
         * late tick only bumps the local count.
         */
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedHandler != null) {
                elapsedHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Copies the talk time into CallManager on the main thread, where getElapsedSeconds feeds the
     * call-end text.
     */
    Handler elapsedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CallManager.getInstance().setElapsedSeconds(elapsedSeconds);
        }
    };

    /**
     * Started at STATE_CONNECTED; the first tick comes one second after connecting and each later
     * one a second apart.
     */
    public void startTimer() {
        mTimer = new Timer();
        ElapsedTimerTask mTimerTask = new ElapsedTimerTask();
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    /**
     * Cancels the Timer and drops elapsedHandler with its pending messages; clearService calls
     * this.
     */
    public void stopTimers() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (elapsedHandler != null) {
            elapsedHandler.removeCallbacksAndMessages(null);
            elapsedHandler = null;
        }
    }
}
