/*
 * Incoming video call screen: it shows the caller's avatar, name and ringing or connecting
 * controls, and on answer requests camera permission, animates the layout into the streaming view
 * and accepts the call with video enabled. Setup runs in a fixed order from onViewReady: base
 * setup and arguments, layout inflation and view lookup inside the overridden initDurationText,
 * preview measurement, click handlers, then caller info, the call-state listener and the
 * mobile-network check. When CallManager reports the call through, the busy notice is hidden and
 * audio route, video, camera and mute are applied; a failed call closes the screen. A BusyEvent
 * from the bus shows the busy notice.
 */
package com.nordevan.pellaro.fragment.call;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.core.state.CallStateHelper;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.BusyEvent;
import com.nordevan.pellaro.event.CallHangupEvent;
import com.nordevan.pellaro.presenter.CallPresenter;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.view.SwitchButton;
import com.ypy.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.Callable;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

/**
 * 视频通话呼入界面
 */

public class VideoCallIncomingFragment extends BaseCallFragment {

    private TextView statusText;

    private TextView nameText;


    private ImageView handUpButton;
    private ImageView incomingHandUpButton;

    private ImageView selfHeadView;

    private View streamingButtonGroup;
    private View incomingButtonGroup;


    private View callingInfoView;


    private SwitchButton cameraSwitchButton;
    private SwitchButton muteButton;

    private ImageView answerButton;

    private TextView busyNoticeText;
    private ImageView floatSwitch;

    private AvatarImageView headView;

    /**
     * Snapshot of the call state, taken once in showCallInfo; it is not updated as the call moves
     * on.
     */
    private LinphoneCall.State callState;

    private void setBusyNoticeVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden notice takes no space.
        busyNoticeText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void clickHandUpButton() {
        // Both hang-up buttons end up here.
        LogUtils.debug(tag, "clickHandUpButton");
        handUpCall();
    }

    /**
     * 显示来电信息，监听通话状态并检查网络
     */
    private void initCallView() {
        showCallInfo();
        observeCallState();
        // The returned flag is not used; on a mobile network the dialog's continue button calls
        // answerCall when isOutgoing is false.
        checkMobileNetwork();
    }

    /**
     * 监听通话状态
     */
    private void observeCallState() {
        CallManager.getInstance().setCallStateListener(new CallManager.CallStateListener() {
            @Override
            public void onCallThrough(boolean isOutgoing) { // 1、通话成功
                LogUtils.debug(tag, "onCallThrough");
                // Order on connect: busy notice off, speaker unless Bluetooth is connected, video
                // added once, camera reapplied, then the stored mute pushed to the microphone and
                // the button.
                setBusyNoticeVisible(false);
                releaseAudioRoute();
                addVideoAndZoom();
                setDefaultFrontCamera();
                applyMuteState(muteButton);
            }

            @Override
            public void onCallPauseResumeClickable(boolean IsClickable) {
                LogUtils.debug(tag, "onCallPauseResumeClickable");
            }

            @Override
            public void onCallFailed(boolean isvideoCallMode) {
                // The call ended: its screen closes (unless it was already left for the float window).
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * 显示对方信息，并根据通话状态显示界面
     */
    private void showCallInfo() {

        // The avatar loads in the background; the name shown first is the argument's remoteName
        // and may be replaced once loadRemoteUser's callback delivers a user.
        showRemotePersonHead();
        nameText.setText(remoteName);
        loadRemoteUser();
        statusText.setText(getString(R.string.invite_you_to_video_chat));

        // 默认前置摄像头
        setDefaultFrontCamera();
        // Camera and mute are applied before the layout is chosen, so they hold whatever the state
        // turns out to be.
        applyMuteState(muteButton);
        // 根据LinphoneCall.State 显示
        callState = CallManager.getInstance().getCallState();
        // Ringing shows the answer and reject group; connected shows the streaming group with the
        // float switch and duration; connecting shows the streaming group but makes mute and
        // camera INVISIBLE, which keeps their space in the layout.
        if (CallStateHelper.isRinging(callState)) {
            selfHeadView.setVisibility(View.VISIBLE);
            callingInfoView.setVisibility(View.VISIBLE);
            floatSwitch.setVisibility(View.GONE);
            streamingButtonGroup.setVisibility(View.GONE);
            incomingButtonGroup.setVisibility(View.VISIBLE);

        } else if (CallStateHelper.isConnected(callState)) {
            selfHeadView.setVisibility(View.GONE);
            callingInfoView.setVisibility(View.GONE);
            floatSwitch.setVisibility(View.VISIBLE);
            streamingButtonGroup.setVisibility(View.VISIBLE);
            incomingButtonGroup.setVisibility(View.GONE);
            durationText.setVisibility(View.VISIBLE);
            // Returning here skips the last line, so the duration stays visible only in the
            // connected state.
            return;
        } else if (CallStateHelper.isConnecting(callState)) {
            selfHeadView.setVisibility(View.VISIBLE);
            callingInfoView.setVisibility(View.VISIBLE);
            floatSwitch.setVisibility(View.GONE);
            streamingButtonGroup.setVisibility(View.VISIBLE);
            incomingButtonGroup.setVisibility(View.GONE);
            muteButton.setVisibility(View.INVISIBLE);
            cameraSwitchButton.setVisibility(View.INVISIBLE);
        } else {
            // Any other state only logs, and the views keep their layout defaults.
            LogUtils.debug(tag, "not support state=" + callState.value() + ">error!");
            return;
        }
        durationText.setVisibility(View.GONE);

    }

    /**
     * 接听电话成功后，隐藏掉页面部分信息，改为视频流的显示
     *
     * @param animationDuration 动画时间
     */
    private void playAnswerAnimation(int animationDuration) {

        // The head view is shown so it can shrink toward the preview's position while the hang-up
        // button slides to the horizontal centre and the answer button fades out, all over the
        // same duration.
        selfHeadView.setVisibility(View.VISIBLE);
        callingInfoView.setVisibility(View.GONE);

        // These animators depend on the screen and preview sizes captured by
        // initSelfSurfaceLayout.
        ObjectAnimator translationXAnimator = createTranslationXAnimator(incomingHandUpButton);

        ObjectAnimator mViewScaleXSmallerAnimator = initViews(selfHeadView);

        ObjectAnimator mViewScaleYSmallerAnimator = createScaleYAnimator(selfHeadView);

        ObjectAnimator mFadeOutAnimator = createFadeOutAnimator(answerButton);

        AnimatorSet animatorSet = new AnimatorSet();
        // AnimatorSet中一次添加需要的动画
        animatorSet.play(mViewScaleXSmallerAnimator).with(mViewScaleYSmallerAnimator)
                .with(translationXAnimator).with(mFadeOutAnimator);
        //动画时间读秒
        animatorSet.setDuration(animationDuration);
        //開始动画
        animatorSet.start();
        // 监听动画结束消息

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end the shrunk head view is removed and the streaming controls replace
                // the incoming group; the listener is added after start() and still catches the
                // end, which comes on a later frame.
                selfHeadView.setVisibility(View.GONE);
                cameraSwitchButton.setVisibility(View.VISIBLE);
                floatSwitch.setVisibility(View.VISIBLE);
                muteButton.setVisibility(View.VISIBLE);
                durationText.setVisibility(View.VISIBLE);
                streamingButtonGroup.setVisibility(View.VISIBLE);
                incomingButtonGroup.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 加载对方资料：呼入的SIP地址不带名字，只有号码
     */
    private void loadRemoteUser() {
        // CallPresenter gets remoteCode and callType; only a user with a non-empty username
        // replaces the shown name.
        new CallPresenter(new CallPresenter.FriendRequestCallback() {
            @Override
            public void onUserInfoLoaded(User user) {
                if (!TextUtils.isEmpty(user.getUsername())) {
                    nameText.setText(user.getShowName());
                    // the call's record and its chat-list entry take the name shown
                    CallManager.getInstance().setRemoteName(user.getShowName());
                }
            }
        }).dial(remoteCode, callType);
    }

    /**
     * 显示对方头像
     */
    private void showRemotePersonHead() {
        LogUtils.debug(tag, "showRemotePersonHead");
        // The avatar path lookup runs on the background executor; a lookup error leaves the path
        // empty, and that empty path still goes to AvatarLoader along with a default resource
        // chosen for remoteCode.
        Task.call(new Callable<String>() {
            @Override
            public String call() {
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
            public Void then(Task<String> task) {
                // Runs on the UI thread, since it touches headView.
                String headPath = task.getResult();
                LogUtils.debug(tag, "showRemotePersonHead headPath=" + headPath);
                int defaultResource = AvatarLoader.getDefaultAvatarRes(getActivity(), remoteCode);
                AvatarLoader.loadAvatar(getActivity(), headView, headPath, remoteName, defaultResource);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // Order matters: super reads the arguments, initDurationText inflates the layout and finds
        // every view, initSelfSurfaceLayout needs selfSurface from that, initListeners needs the
        // buttons and durationText, and initCallView uses them all.
        super.onViewReady(view, savedInstanceState);
        initDurationText();
        initSelfSurfaceLayout();
        //监听事件
        initListeners();
        initCallView();
    }

    /**
     * 初始化
     */
    @Override
    protected void initDurationText() {
        // Besides finding the duration text, this override adds the layout and builds the whole
        // view set; the layout must be added before any findView, and both surfaces must be found
        // before setSurfaceOrder and initVideoWindow.
        setTitleWithRegisterBarVisibility(View.GONE);
        addContentView(R.layout.fragment_video_call_incoming);
        super.initDurationText();
        initRemoteSurface();
        initSelfSurface();
        // Remote video sits at the bottom and the own preview on top.
        setSurfaceOrder(remoteSurface, selfSurface);
        initVideoWindow();

        cameraSwitchButton = findView(R.id.iv_switch_camera);
        selfHeadView = findView(R.id.iv_self_head);
        callingInfoView = findView(R.id.include_video_call_calling_info);
        headView = findView(R.id.iv_head);
        nameText = findView(R.id.tv_name);
        statusText = findView(R.id.tv_status);
        floatSwitch = findView(R.id.iv_switch_float);
        muteButton = findView(R.id.btn_mute);
        handUpButton = findView(R.id.btn_hand_up);
        incomingHandUpButton = findView(R.id.btn_incoming_hand_up);
        streamingButtonGroup = findView(R.id.layout_streaming_button_group);
        incomingButtonGroup = findView(R.id.layout_video_call_incoming_button_group);

        answerButton = findView(R.id.btn_answer);
        busyNoticeText = findView(R.id.tv_busy_notice);
    }

    /**
     * 监听事件
     */
    @Override
    protected void initListeners() {
        // super starts the duration listener before the click handlers are set.
        super.initListeners();
        //挂断
        handUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickHandUpButton();
            }
        });
        //来电时挂断
        incomingHandUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickHandUpButton();
            }
        });


        //切后台
        floatSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSwitchFloatView();
            }
        });

        // 接听
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerCall();
            }
        });
        //切换mute
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchMute(muteButton);
            }
        });
        // 切换前后摄像头
        cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera(cameraSwitchButton);
            }
        });
    }

    /**
     * 接听电话
     */
    @Override
    public void answerCall() {
        LogUtils.debug(tag, "answerCall");
        super.answerCall();
        // Nothing happens without a core or a current call.
        final LinphoneCore lc = CoreHolder.getLc();
        if (lc != null) {
            final LinphoneCall call = lc.getCurrentCall();
            if (call != null) {
                PermissionUtils.requestCameraPermissions(getActivity(), new PermissionUtils.PermissionCallback() {

                    @Override
                    public boolean showDialog(Activity activity,
                                              PermissionUtils.PermissionRationale permissionRationale) {
                        return false;
                    }

                    @Override
                    public void rejectPermissions(List<String> permissions) {
                        ((BaseActivity) getActivity()).toast(R.string.no_camera_permission);
                        // On refusal a toast is shown (the activity must be a BaseActivity for
                        // that cast) and a hang-up event is posted; the screen itself is not
                        // finished here.
                        EventBus.getDefault().post(new CallHangupEvent());
                    }

                    @Override
                    public void gotPermissions() {
                        try {
                            // The animation starts before accepting. If acceptCallWithParams
                            // throws, the error is printed and the call is hung up.
                            playAnswerAnimation(500);
                            LinphoneCallParams params = lc.createCallParams(call);
                            // The params come from the current call and have video switched on
                            // before the call is accepted.
                            params.setVideoEnabled(true);
                            lc.acceptCallWithParams(call, params);

                        } catch (LinphoneCoreException e) {
                            e.printStackTrace();
                            handUpCall();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only the base cleanup runs.
        super.onDestroy();
    }

    public void onEventMainThread(BusyEvent busyEvent) {
        // Runs on the main thread; onCallThrough hides the notice again.
        setBusyNoticeVisible(true);
    }
}
