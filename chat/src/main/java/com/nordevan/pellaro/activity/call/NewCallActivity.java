/*
 * Runs the full-screen screen for a one-to-one voice call, both incoming and outgoing. The
 * launching intent supplies the remote code, an optional display name and an optional common call
 * address. setupCall passes the code to the presenter's dial and places an outgoing call at most
 * once, guarded by a flag on the shared CallManager singleton. CallManager listeners and
 * refreshCallState copy its connection, mute, pause, speaker and duration state into the views.
 * Clicks, headset taps and EventBus events end in Linphone core calls (accept, mute, pause/resume)
 * or in a posted CallHangupEvent. onCreate runs initViews, readIntentExtras, setupCall,
 * initHeadsetControls and bindListeners in that order, because each later step uses fields the
 * earlier ones set.
 */
package com.nordevan.pellaro.activity.call;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.BusyEvent;
import com.nordevan.pellaro.event.CallHangupEvent;
import com.nordevan.pellaro.event.EventHeadsetState;
import com.nordevan.pellaro.event.EventPushCallIncoming;
import com.nordevan.pellaro.event.EventSwitchActivityTask;
import com.nordevan.pellaro.event.call.EventOtherCallReceive;
import com.nordevan.pellaro.manager.BluetoothManager;
import com.nordevan.pellaro.manager.ConferenceManager;
import com.nordevan.pellaro.manager.OutgoingCallManager;
import com.nordevan.pellaro.presenter.CallPresenter;
import com.nordevan.pellaro.service.CallService;
import com.nordevan.pellaro.utils.AudioDeviceUtils;
import com.nordevan.pellaro.utils.AudioRouter;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.AvatarUrlUtil;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.utils.TapGestureDetector;
import com.nordevan.pellaro.view.SwitchButton;
import com.nordevan.pellaro.view.floatwindow.FloatWindowManager;
import com.ypy.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.Callable;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

public class NewCallActivity extends BaseActivity {

    private ImageView callSwitchView;
    private TextView callStateText;
    private TextView remoteNameText;
    private TextView callDurationText;
    private AvatarImageView headAvatar;
    private LinearLayout operateLayout;
    private SwitchButton muteButton;
    private SwitchButton pauseResumeButton;
    private SwitchButton speakerButton;
    private ImageButton hangUpButton;
    private ImageButton answerButton;
    private ImageButton outgoingHangUpButton;
    private TextView tipText;
    private CallPresenter callPresenter;
    private boolean isOutgoing;
    private String remoteCode;
    private String remoteName;
    private String commonCallAddress;
    /**
     * Stays true after the first accepted incoming call, so the hang-up-button slide animation
     * plays only once per activity instance.
     */
    private boolean hasPlayedStartAnim;
    /**
     * Copied from the last EventOtherCallReceive. While true, an EventSwitchActivityTask never
     * minimizes the call.
     */
    private boolean otherCallReceived;
    /**
     * Empty until checkTcpMode finds TCP mode. setTipText falls back to it, so clearing a tip
     * shows the TCP notice in TCP mode and nothing otherwise.
     */
    private String tcpModeTip = "";

    /**
     * Both launch overloads only start the intent built by the matching createIntent.
     */
    public static void launch(Context context, boolean isOutgoing, String remoteCode, String remoteName) {
        context.startActivity(createIntent(context, isOutgoing, remoteCode, remoteName));
    }

    public static void launch(Context context, boolean isOutgoing, String remoteCode, String remoteName, String commonCallAddress) {
        context.startActivity(createIntent(context, isOutgoing, remoteCode, remoteName, commonCallAddress));
    }

    /**
     * 设置小标题
     *
     * @param text 小标题内容
     */
    private void setTipText(String text) {
        // Null or empty text falls back to tcpModeTip instead of blanking the view. For example,
        // showBusyTip(false) passes null and ends up showing tcpModeTip.
        if (!TextUtils.isEmpty(text)) {
            tipText.setText(text);
        } else {
            tipText.setText(tcpModeTip);
        }
    }

    /**
     * 显示对方繁忙的通知消息
     *
     * @param show 是否需要显示
     */
    private void showBusyTip(boolean show) {
        String text = null;

        if (show) {
            // In TCP mode the busy notice is never shown. The TCP notice takes its place.
            text = AppConfig.isTcpMode(this) ? tcpModeTip : getString(R.string.tip_user_busy_now);
        }

        setTipText(text);
    }

    /**
     * 更新pause按钮
     *
     * @param clickable 是否可点击
     * @param paused    pause的状态
     */
    private void updatePauseButton(boolean clickable, boolean paused) {
        // When not clickable, the paused flag is ignored and the button only gets its unclickable
        // look.
        if (clickable) {
            if (paused) {
                pauseResumeButton.setCheckedState();
            } else {
                pauseResumeButton.setUnCheckedState();
            }
        } else {
            pauseResumeButton.setUnClickableState();
        }
    }

    public static Intent createIntent(Context context, boolean isOutgoing, String remoteCode, String remoteName) {
        return createIntent(context, isOutgoing, remoteCode, remoteName, null);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers that are not activities start the screen. The address is
     * stored only when non-empty, so readIntentExtras reads null otherwise. refreshCallState later
     * shows "encrypted" for an empty address and "regular call" for any other.
     */
    public static Intent createIntent(Context context, boolean isOutgoing, String remoteCode, String remoteName, String commonCallAddress) {
        Intent intent = new Intent(context, NewCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_outgoing", isOutgoing);
        bundle.putString("remote_code", remoteCode);
        bundle.putString("remote_name", remoteName);
        if (!TextUtils.isEmpty(commonCallAddress)) {
            bundle.putString("common_call_address", commonCallAddress);
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 更新静音按钮
     *
     * @param muted true:静音 false:取消静音
     */
    private void updateMuteButton(boolean muted) {
        if (muted) {
            muteButton.setCheckedState();
        } else {
            muteButton.setUnCheckedState();
        }
    }

    /**
     * 显示通话被暂停message
     *
     * @param show   是否需要显示
     * @param remote true:对方暂停的 false:自己点击的暂停
     */
    private void showPausedTip(boolean show, boolean remote) {
        String tipText = null;
        if (show) {
            // The remote flag only picks which message is shown. A false show clears the tip back
            // to tcpModeTip.
            tipText = getString(remote ? R.string.the_other_side_paused_the_call_please_wait : R.string.call_paused_tap_resume_to_continue);
        }
        setTipText(tipText);
    }

    /**
     * 更新扬声器开关
     *
     * @param checked true:扬声器 false:听筒
     */
    private void updateSpeakerButton(boolean checked) {
        if (checked) {
            speakerButton.setCheckedState();
        } else {
            speakerButton.setUnCheckedState();
        }
    }

    /**
     * 来电时根据通话状态决定是否挂断
     */
    private void postCallEvent() {
        boolean isCallEnded = CallManager.getInstance().isCallEnded();
        // Only an incoming call that already ended while its screen opened is hung up here.
        if (!isOutgoing && isCallEnded) {
            EventBus.getDefault().post(new CallHangupEvent());
        }
    }

    private void initViews() {
        // Must run before anything else that touches the view fields, because they are all null
        // until these lookups run.
        setContentView(R.layout.page_call);
        //根据状态栏的高度调整view_status_bar的高度
        View statusBar = findViewById(R.id.view_status_bar);
        // The placeholder's layout params are cast to RelativeLayout.LayoutParams, so its parent
        // in page_call must be a RelativeLayout. Its height is set to the measured status bar
        // height.
        RelativeLayout.LayoutParams statusBarLp = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
        statusBarLp.height = ScreenUtils.getStatusBarHeight(this);
        statusBar.setLayoutParams(statusBarLp);
        callSwitchView = findViewById(R.id.iv_call_switch);
        callStateText = findViewById(R.id.tv_call_state);
        remoteNameText = findViewById(R.id.tv_remote_name);
        callDurationText = findViewById(R.id.tv_call_duration);
        headAvatar = findViewById(R.id.iv_head);
        operateLayout = findViewById(R.id.layout_operate);
        muteButton = findViewById(R.id.btn_mute);
        pauseResumeButton = findViewById(R.id.btn_pause_resume);
        speakerButton = findViewById(R.id.btn_speaker);
        hangUpButton = findViewById(R.id.btn_hand_up);
        answerButton = findViewById(R.id.btn_answer);
        outgoingHangUpButton = findViewById(R.id.btn_outgoing_hand_up);
        tipText = findViewById(R.id.tv_tip);
    }

    private void bindListeners() {
        // Every button routes to this activity's onClick, which dispatches on the view id.
        callSwitchView.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        pauseResumeButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        speakerButton.setSwitchButtonStateListener(new SwitchButton.SwitchButtonStateListener() {
        });
        hangUpButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        outgoingHangUpButton.setOnClickListener(this);
        // The listeners are added to the CallManager singleton on each onCreate. Their callbacks
        // update this instance's views.
        CallManager.getInstance().addStateListener(new CallManager.CallStateListener() {
            @Override
            public void onCallConnected(boolean established) {
                // A false value changes nothing. On connect, the tip is cleared, which leaves
                // tcpModeTip if it is set.
                if (established) {
                    refreshCallState();
                    showBusyTip(false);
                }
            }

            @Override
            public void onCallPauseResumeClickable(boolean clickable) {
                LogUtils.debug(TAG, "onCallPauseResumeClickable");
                // The pause state is read from CallManager, not from the button. The tip always
                // uses the remote-pause wording here.
                updatePauseButton(clickable, CallManager.getInstance().isPaused());
                showPausedTip(CallManager.getInstance().isPaused(), true);
            }

            @Override
            public void onCallStatusChanged(boolean status) {
                refreshCallState();
            }
        });

        // Receives whole seconds, which DateUtils turns into the shown duration text.
        CallManager.getInstance().addDurationListener(new CallManager.CallDurationListener() {
            @Override
            public void onDurationChanged(int durationSeconds) {
                callDurationText.setText(DateUtils.formatDuration(durationSeconds));
            }
        });
    }

    /**
     * Called from onCreate and onNewIntent. With no extras, all fields keep their previous values.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            isOutgoing = bundle.getBoolean("is_outgoing");
            remoteCode = bundle.getString("remote_code");
            remoteName = bundle.getString("remote_name");
            commonCallAddress = bundle.getString("common_call_address");
            // An empty code posts a hang-up but does not stop onCreate. setupCall still runs, and
            // startOutgoingCall returns early on the empty code.
            if (TextUtils.isEmpty(remoteCode)) {
                EventBus.getDefault().post(new CallHangupEvent());
            }
        }
    }

    private void setupCall() {
        // While this screen is up, the volume keys control the voice-call stream. onDestroy
        // restores the system stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        loadRemoteName();
        // The presenter must exist before dial is called on the next line, or callPresenter would
        // still be null.
        createPresenter();
        callPresenter.dial(remoteCode, 0);
        // isOutgoingStarted lives on CallManager, not on this activity. A recreated activity or a
        // second setupCall from onNewIntent does not place the call again.
        if (isOutgoing && !CallManager.getInstance().isOutgoingStarted()) {
            startOutgoingCall();
        }
        checkTcpMode();
    }

    private void checkTcpMode() {
        if (AppConfig.isTcpMode(this)) {
            tcpModeTip = getString(R.string.the_call_has_been_switched_to_tcp_mode);
        }
    }

    private void initHeadsetControls() {
        // Bluetooth SCO is started only when not already ready.
        if (!BluetoothManager.getInstance().isScoReady()) {
            BluetoothManager.getInstance().startSco();
        }
        // All three tap patterns go to hangUp. That method answers a ringing incoming call and
        // hangs up in every other case.
        TapGestureDetector.TapListener listener = new TapGestureDetector.TapListener() {
            @Override
            public void onDoubleClick() {//双击
                LogUtils.debug(TAG, "双击");
                hangUp();
            }

            @Override
            public void onSingleClick() {//单击
                LogUtils.debug(TAG, "单击");
                hangUp();
            }

            @Override
            public void onTripleClick() {//三连击
                LogUtils.debug(TAG, "三连击");
                hangUp();
            }
        };
        // The listener is set before init.
        TapGestureDetector.getInstance().setListener(listener);
        TapGestureDetector.getInstance().init(VanishApplication.getAppContext());
    }

    private void refreshCallState() {
        // Takes one snapshot of CallManager. The mute, pause and speaker buttons are refreshed
        // from it in every branch.
        boolean eatablished = CallManager.getInstance().isConnected();
        boolean mute = CallManager.getInstance().isMuted();
        boolean pause = CallManager.getInstance().isPaused();
        boolean pauseClickable = CallManager.getInstance().isPauseEnabled();
        boolean speakerOn = CallManager.getInstance().isSpeakerOn();
        int duration = CallManager.getInstance().getDuration();
        boolean forwardEnabled = CallManager.getInstance().isWaitingAnswer();
        if (eatablished) {
            callSwitchView.setVisibility(View.VISIBLE);
            operateLayout.setVisibility(View.VISIBLE);
            callStateText.setVisibility(View.VISIBLE);
            // An empty commonCallAddress (null or "") shows the encrypted label. Any other address
            // shows the regular-call label.
            callStateText.setText(getString(TextUtils.isEmpty(commonCallAddress) ? R.string.call_is_encrypted : R.string.regular_call));
            callDurationText.setText(DateUtils.formatDuration(duration));
        } else {
            callSwitchView.setVisibility(View.GONE);
            if (isOutgoing) {
                callStateText.setText(getString(R.string.calling));
                // isWaitingAnswer picks between the "waiting for the other party" text and the
                // "trying to connect" text.
                callDurationText.setText(forwardEnabled ? getString(R.string.wait_for_the_other_party_to_answer) : getString(R.string.trying_to_connecting));
                // While an outgoing call rings, only the separate outgoing hang-up button is
                // visible.
                outgoingHangUpButton.setVisibility(View.VISIBLE);
                hangUpButton.setVisibility(View.INVISIBLE);
                answerButton.setVisibility(View.INVISIBLE);
            } else {
                // A ringing incoming call hides the state text and the in-call controls, leaving
                // the answer and hang-up buttons.
                callStateText.setVisibility(View.INVISIBLE);
                callDurationText.setText(getString(R.string.calling_you));
                operateLayout.setVisibility(View.INVISIBLE);
            }
        }
        updateMuteButton(mute);
        updatePauseButton(pauseClickable, pause);
        updateSpeakerButton(speakerOn);
    }

    private void createPresenter() {
        // The avatar is loaded whether or not the user info arrives.
        CallPresenter.FriendRequestCallback friendRequestCallback = new CallPresenter.FriendRequestCallback() {
            @Override
            public void onUserInfoFailed() {
                loadRemoteHead();
            }

            @Override
            public void onUserInfoLoaded(User user) {
                loadRemoteHead();
                // The name is replaced only when the user has a non-empty username, and the show
                // name is what gets displayed.
                if (!TextUtils.isEmpty(user.getUsername())) {
                    remoteNameText.setText(user.getShowName());
                    // the call's record and its chat-list entry take the name shown
                    CallManager.getInstance().setRemoteName(user.getShowName());
                }
            }

            @Override
            public void onFriendRequestSent() {

            }

            @Override
            public void onFriendRequestFailed() {

            }
        };
        callPresenter = new CallPresenter(friendRequestCallback);
    }

    private void playStartCallAnim() {
        LogUtils.debug(TAG, "startCallThroughAnim");
        // Posted to the button so it runs after layout, when getLocationOnScreen and getWidth
        // return real values.
        hangUpButton.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                hangUpButton.getLocationOnScreen(location);
                int x = location[0];
                int screenWidth = ScreenUtils.getScreenWidth(NewCallActivity.this);
                int buttonWidth = hangUpButton.getWidth();

                // Integer division happens before the result is converted to float. For example,
                // with screenWidth 1080, buttonWidth 200 and x 100, the offset is 540 - 100 - 100
                // = 340 px, which centers the button.
                float offset = screenWidth / 2 - buttonWidth / 2 - x;

                LogUtils.debug(TAG, "screenWidth=" + screenWidth + "," + "button width=" + buttonWidth + ",button x=" + x);
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(hangUpButton, "translationX", 0, offset);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(answerButton, "alpha", 1, 0);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(300L);
                set.setInterpolator(new LinearInterpolator());
                set.playTogether(animator1, animator2);
                // The listener is added after start. It still gets onAnimationEnd, because the 300
                // ms animation ends on a later frame.
                set.start();
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The answer button is already at alpha 0. Making it INVISIBLE also stops
                        // it from taking clicks.
                        answerButton.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });
    }

    /**
     * 一对一通话时加载远端姓名
     */
    private void loadRemoteName() {
        // A name passed in the intent is shown as is. Otherwise it is looked up by remote code,
        // and the callback also stores it in remoteName, which loadRemoteHead passes to
        // AvatarLoader.
        if (TextUtils.isEmpty(remoteName)) {
            AvatarUrlUtil.loadContactName(remoteCode, new AvatarUrlUtil.ContactNameCallback() {
                @Override
                public void onNameLoaded(String contactName) {
                    remoteName = contactName;
                    remoteNameText.setText(remoteName);
                }
            });
        } else {
            remoteNameText.setText(remoteName);
        }
    }

    /**
     * 加载对方头像
     */
    private void loadRemoteHead() {
        LogUtils.debug(TAG, "showRemotePersonHead");
        // The path lookup runs on the background executor. Any exception is printed and leaves
        // headPath as "", so the continuation still runs.
        Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String headPath = "";
                try {
                    headPath = AvatarCache.getAvatarPath(remoteCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return headPath;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> loadStringTask) throws Exception {
                String headPath = loadStringTask.getResult();
                LogUtils.debug(TAG, "showRemotePersonHead headPath=" + headPath);
                int defaultHeadRes = AvatarLoader.getDefaultAvatarRes(NewCallActivity.this, remoteCode);
                AvatarLoader.load(NewCallActivity.this, headAvatar, headPath, remoteName, defaultHeadRes);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void minimizeCall() {
        // Shows the floating window with mode 1, sets the call source to 1 and sends the task to
        // the back, leaving the call running.
        FloatWindowManager.getInstance().show(this, 1);
        CallManager.getInstance().setSource(1);
        moveTaskToBack(true);
        // Only a connected call is re-routed, to the speaker. routeAudioToSpeaker still skips this
        // when Bluetooth audio or the speakerphone is already on.
        if (CallManager.getInstance().isConnected()) {
            AudioRouter.resetRoute();
            routeAudioToSpeaker();
        }
    }

    private void dismissCallNotice() {
        // The call notification is cancelled off the UI thread, and nothing waits for it.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DeviceUtils.cancelCallNotification(NewCallActivity.this);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * 切换mute状态
     */
    private void toggleMute() {
        // The button's new checked state is the source of truth. It is toggled, then read, then
        // pushed to CallManager and to the Linphone mic. With no core, only CallManager changes.
        muteButton.toggle();
        boolean muteChecked = muteButton.getChecked();
        CallManager.getInstance().setMuted(muteChecked);
        LogUtils.debug(TAG, "mute checked=" + muteChecked);
        LinphoneCore lc = CoreHolder.getCore();
        if (lc != null) {
            lc.muteMic(muteChecked);
        }
    }

    /**
     * 切换暂停/继续
     */
    private void togglePauseResume() {
        // Taps within 1000 ms of the last one are dropped before the button toggles, so the button
        // and the call do not drift apart.
        if (ClickUtils.isFastClick(1000)) {
            LogUtils.debug(TAG, "switchPauseResumeCall:click too fast!");
            return;
        }
        pauseResumeButton.toggle();
        boolean pause = pauseResumeButton.getChecked();
        showPausedTip(pause, false);
        CallManager.getInstance().setPaused(pause);
        LogUtils.debug(TAG, "switchPauseResumeCall pause=" + pause);
        // With no core or no current call, the button, tip and CallManager flag are already
        // updated, but Linphone is not asked to pause or resume.
        LinphoneCore lc = CoreHolder.getCore();
        if (lc == null) {
            return;
        }
        LinphoneCall call = CallManager.getInstance().getCurrentCall();
        if (call != null) {
            if (pause) {
                lc.pauseCall(call);
            } else {
                lc.resumeCall(call);
            }
        }
    }

    /**
     * 通话内切换扬声器开关
     */
    private void toggleSpeaker() {
        // Speaker mode resets the route and then asks routeAudioToSpeaker. Earpiece mode sets up
        // the route and turns the speakerphone off.
        speakerButton.toggle();
        boolean isSpeaker = speakerButton.getChecked();
        CallManager.getInstance().setSpeakerOn(isSpeaker);
        LogUtils.debug(TAG, "switchSpeakerEarphone isSpeaker=" + isSpeaker);
        if (isSpeaker) {
            // 扬声器
            LogUtils.debug(TAG, "routing back to speaker");
            AudioRouter.resetRoute();
            routeAudioToSpeaker();//切换回扬声器
        } else {
            // 听筒
            LogUtils.debug(TAG, "routing back to earpiece");
            AudioRouter.setupAudioRoute(this);
            AudioDeviceUtils.disableSpeakerphone();
        }
    }

    private void routeAudioToSpeaker() {
        // Does nothing while Bluetooth audio is on or the speakerphone is already on. Only in the
        // other case do the speakerphone, the button and CallManager all switch to speaker.
        if (!BluetoothManager.getInstance().isBluetoothAudioOn() && !AudioDeviceUtils.isSpeakerphoneOn()) {
            AudioDeviceUtils.enableSpeakerphone();
            speakerButton.setCheckedState();
            CallManager.getInstance().setSpeakerOn(true);
        }
    }

    /**
     * Reached from the headset taps. Outgoing and connected incoming calls post a user hang-up. A
     * ringing incoming call is answered instead, so one tap picks it up.
     */
    public void hangUp() {
        if (isOutgoing) {
            EventBus.getDefault().post(new CallHangupEvent(true));
        } else if (!CallManager.getInstance().isConnected()) {
            answerCall();
        } else {
            EventBus.getDefault().post(new CallHangupEvent(true));
        }
    }

    /**
     * 一对一出呼
     */
    public void startOutgoingCall() {
        // Without a remote code, nothing is requested or placed.
        if (TextUtils.isEmpty(remoteCode)) {
            return;
        }
        LogUtils.debug(TAG, "newOutgoingCall-->to=" + remoteCode + "-->displayName=" + remoteName);
        PermissionUtils.request(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                // An outgoing call starts on the earpiece, with the speakerphone off before
                // routing.
                AudioDeviceUtils.disableSpeakerphone();
                AudioRouter.setupAudioRoute(NewCallActivity.this);
                OutgoingCallManager.getInstance().placeCall(NewCallActivity.this, remoteCode, remoteName, false, null, commonCallAddress);
                // Set only after placeCall, so a denied permission leaves the flag false.
                CallManager.getInstance().setOutgoingStarted(true);
            }

            @Override
            public void rejectPermissions(List<String> deniedPermissionList) {
                // Without the audio permission, the call screen is torn down through a hang-up
                // event.
                toast(R.string.no_audio_permission);
                EventBus.getDefault().post(new CallHangupEvent());
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                return false;
            }
        });
    }

    protected void answerCall() {
        LogUtils.debug(TAG, "answer");
        // Reached from the answer button, hangUp and EventPushCallIncoming. With no core it
        // returns silently. With no current call it posts a hang-up.
        final LinphoneCore core = CoreHolder.getCore();
        if (core == null) return;
        final LinphoneCall call = core.getCurrentCall();
        if (call == null) {
            LogUtils.debug(TAG, "answerCall lc.getCurrentCall is null>error!");
            EventBus.getDefault().post(new CallHangupEvent());
            return;
        }
        PermissionUtils.request(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                try {
                    // A LinphoneCoreException is only printed, leaving the screen in its ringing
                    // layout.
                    core.acceptCall(call);
                    core.enableSpeaker(false);
                    AudioRouter.setupAudioRoute(NewCallActivity.this);
                    // The slide animation plays only for incoming calls and only on the first
                    // successful accept.
                    if (!hasPlayedStartAnim && !isOutgoing) {
                        playStartCallAnim();
                        hasPlayedStartAnim = true;
                    }
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void rejectPermissions(List<String> deniedPermissionList) {
                toast(R.string.no_audio_permission);
                EventBus.getDefault().post(new CallHangupEvent());
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                return false;
            }
        });
    }

    @Override
    public void finish() {
        // Releases the conference manager and cancels the call notification in the background
        // after the activity is marked finishing.
        super.finish();
        ConferenceManager.getInstance().release();
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DeviceUtils.cancelCallNotification(NewCallActivity.this);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * The back key is swallowed, so the screen is left only through minimize or hang-up.
     */
    @Override
    public void onBackPressed() {
        //do nothing 阻止系统返回键
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Minimizes to the floating window and removes the call notification.
        if (id == R.id.iv_call_switch) {//切换成悬浮窗，回到首页
            minimizeCall();
            dismissCallNotice();
        } else if (id == R.id.btn_mute) {//静音
            toggleMute();
        } else if (id == R.id.btn_pause_resume) {//暂停恢复当前通话
            togglePauseResume();
        } else if (id == R.id.btn_speaker) {//通话内切换扬声器
            toggleSpeaker();
        } else if (id == R.id.btn_hand_up || id == R.id.btn_outgoing_hand_up) {//挂断电话
            LogUtils.debug(TAG, "点击拒接按钮");
            EventBus.getDefault().post(new CallHangupEvent(true));
        } else if (id == R.id.btn_answer) {//接听
            LogUtils.debug(TAG, "点击接听按钮");
            answerCall();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets the call screen show over the lock screen, wake the display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        mIsFullScreen = true;
        mIsFixbug5497 = false;
        hideStatusBar();
        super.onCreate(savedInstanceState);
        registerHeadsetPlugReceiver();
        setTitleBarVisible(View.GONE);
        initViews();
        readIntentExtras();
        setupCall();
        initHeadsetControls();
        bindListeners();
        // finish does not stop onCreate. The CallManager registration and postCallEvent below
        // still run.
        if (!CallService.isInCall(this)) {
            LogUtils.debug(TAG, "onCreate:callService is not running");
            finish();
        }
        CallManager.getInstance().setCallActivity(this);
        postCallEvent();
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate: the headset receiver, the voice-call volume stream and the tap
        // detector.
        super.onDestroy();
        unregisterHeadsetPlugReceiver();
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        TapGestureDetector.getInstance().unregister(VanishApplication.getAppContext());
    }

    public void onEventMainThread(EventHeadsetState eventHeadsetState) {
        LogUtils.debug(TAG, "EBHeadsetState 耳机拔出");
    }

    public void onEventMainThread(BusyEvent event) {
        // Shows the busy text, or tcpModeTip in TCP mode.
        showBusyTip(true);
    }

    public void onEventMainThread(EventSwitchActivityTask event) {
        if (isFinishing()) {
            LogUtils.debug(TAG, "EBSwitchActivityTask isFinishing return");
            return;
        }
        boolean isSwitchBackground = event.isSwitchBackground();
        LogUtils.debug(TAG, "onEventMainThread EBSwitchActivityTask isSwitchBackground=" + isSwitchBackground);
        // Minimizes only when no other call was reported, the event asks to go to the background,
        // the device checks pass, and the screen is on and unlocked. The config switch must also
        // allow it.
        if (!otherCallReceived && isSwitchBackground && DeviceUtils.isBackgroundState(this, false, true)
                && DeviceUtils.isScreenOn(this) && !DeviceUtils.isKeyguardLocked()) {
            if (AppConfig.isSwitchMinimizeEnabled(this)) {
                minimizeCall();
            }
        }
    }

    public void onEventMainThread(EventPushCallIncoming event) {
        LogUtils.debug(TAG, "PushCallIncoming");
        // A push for an incoming call answers the current call at once.
        answerCall();
    }

    public void onEventMainThread(EventOtherCallReceive event) {
        LogUtils.debug(TAG, "EBOtherCallReceive ");
        // The flag is stored even when the call is not connected, so it still blocks a later
        // automatic minimize.
        otherCallReceived = event.isOtherCallOn();
        if (!CallManager.getInstance().isConnected()) {
            LogUtils.debug(TAG, "EBOtherCallReceive not call Connected");
            return;
        }
        // A connected call is marked as ended by another call, then hung up without the user flag.
        CallManager.getInstance().markOtherCallReceived();
        EventBus.getDefault().post(new CallHangupEvent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.debug(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // The new intent replaces the old one, so readIntentExtras reads the new extras. setupCall
        // then recreates the presenter and dials again, but the outgoing-start flag keeps the call
        // from being placed twice.
        setIntent(intent);
        readIntentExtras();
        FloatWindowManager.getInstance().setFloatMode(1);
        setupCall();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads CallManager each time the screen returns to the foreground, for example after
        // minimizeCall, because the state may have changed meanwhile.
        refreshCallState();
        ConferenceManager.getInstance().release();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        LogUtils.debug(TAG, "onUserLeaveHint 判断应用按下了home键");
    }
}
