/*
 * Shows the outgoing video call screen: it inflates the layout, binds the views and click
 * handlers, fills in the remote name and avatar, and picks which controls are visible from the
 * current call state. When the fragment is outgoing and no call is in progress, continueCall
 * places the video call once checkMobileNetwork passes and permissions are granted. A listener on
 * the CallStateManager singleton switches the screen to the connected layout when the call goes
 * through, and a BusyEvent shows the busy notice. onViewReady fixes the order: views are found
 * before listeners are attached and before readArguments uses them.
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
import com.nordevan.pellaro.call.CallStateManager;
import com.nordevan.pellaro.core.state.CallStateHelper;
import com.nordevan.pellaro.event.BusyEvent;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.view.SwitchButton;

import java.util.List;
import java.util.concurrent.Callable;

import org.linphone.core.LinphoneCall;

/**
 * 呼出视频通话界面
 */
public class VideoCallOutgoingFragment extends BaseCallFragment {
    /**
     * 挂断按钮
     */
    private ImageView handUpButton;


    /**
     * Shown on a BusyEvent and hidden again in onCallThrough.
     */
    private TextView busyNoticeText;                //忙线提示
    private AvatarImageView avatarView;             //远端头像
    private TextView nameText;                      //昵称
    private TextView statusText;                    //状态
    private ImageView switchFloatButton;            //切换悬浮窗按钮
    private SwitchButton muteButton;                //禁麦按钮
    private SwitchButton switchCameraButton;        //切换摄像头
    private ImageView selfHeadView;                 //自己头像
    private View callingInfoView;                   //通话信息面板
    /**
     * Snapshot taken once in showNetworkTipDialog to choose the first layout; the state listener
     * never updates it.
     */
    private LinphoneCall.State callState;
    /**
     * Stored so that the same instance registered in observeCallDuration can be passed to
     * removeCallStateListener.
     */
    private CallStateManager.CallStateListener callStateListener;

    /**
     * GONE rather than INVISIBLE, so the hidden notice takes no layout space.
     */
    private void setBusyNoticeVisible(boolean visible) {
        busyNoticeText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on a hang-up button click and ends the call through handUpCall.
     */
    private void hideFloatView() {
        LogUtils.log(tag, "clickHandUpButton");
        handUpCall();
    }

    /**
     * Called last from onViewReady, after the views and listeners exist. It fills the screen and
     * registers the state listener. It dials only for an outgoing fragment when CallStateManager
     * reports no call in progress, so reopening the screen during a call does not dial again.
     * checkMobileNetwork must also return true before continueCall runs.
     */
    private void readArguments() {
        showNetworkTipDialog();
        observeCallDuration();
        if (isOutgoing && !CallStateManager.getInstance().isInCall()) {
            if (checkMobileNetwork()) {
                continueCall();
            }

        }
    }

    /**
     * 通话状态监听
     */
    private void observeCallDuration() {
        // The listener is added to the CallStateManager singleton, and its callbacks touch this
        // fragment's views; onDestroy removes it.
        CallStateManager.getInstance().
                addCallStateListener(
                        callStateListener = new CallStateManager.CallStateListener() {
                            @Override
                            public void onCallThrough(boolean audioOnly) {
                                LogUtils.log(tag, "onCallThrough");
                                setBusyNoticeVisible(false);

                                // 500 ms is the length of the avatar scale animation; the call
                                // controls appear only when it ends.
                                scaleSelfHeadAndShowControls(500);

                                // The audio route, video view, front camera and mute state are
                                // applied here, after connection, on top of the camera and mute
                                // setup already done in showNetworkTipDialog.
                                releaseAudioRoute();
                                addVideoAndZoom();
                                setDefaultFrontCamera();
                                applyMuteState(muteButton);
                            }

                            @Override
                            public void onCallPauseResumeClickable(boolean pause) {
                                LogUtils.log(tag, "onCallPauseResumeClickable");
                            }

                            // Idle needs no action here, and the boolean argument is ignored.
                            @Override
                            public void onCallIdle(boolean duration) {
                            }
                        });
    }

    /**
     * Shows no dialog. It starts the avatar load, sets the name and the waiting text, applies the
     * camera and mute state, and then picks the first layout from the current call state.
     */
    private void showNetworkTipDialog() {
        loadRemoteHead();

        nameText.setText(remoteName);
        statusText.setText(getString(R.string.waiting_for_response));

        setDefaultFrontCamera();

        applyMuteState(muteButton);

        // Terminal and pending states both get the waiting layout: the own avatar and the info
        // panel are shown and the controls are hidden. Connected states get the in-call layout,
        // which matches what onCallThrough shows after its animation. For example, a fragment
        // reopened mid-call lands in the connected branch with no animation.
        callState = CallStateManager.getInstance().getCallState();
        if (CallStateHelper.isTerminalState(callState)) {
            selfHeadView.setVisibility(View.VISIBLE);
            callingInfoView.setVisibility(View.VISIBLE);
            switchFloatButton.setVisibility(View.GONE);
            // INVISIBLE keeps the buttons' space in the layout, while durationText is GONE and
            // takes none.
            muteButton.setVisibility(View.INVISIBLE);
            switchCameraButton.setVisibility(View.INVISIBLE);
            durationText.setVisibility(View.GONE);
        } else if (CallStateHelper.isConnectedState(callState)) {
            //通话中
            selfHeadView.setVisibility(View.GONE);
            callingInfoView.setVisibility(View.GONE);
            switchFloatButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
        } else if (CallStateHelper.isPendingState(callState)) {
            selfHeadView.setVisibility(View.VISIBLE);
            callingInfoView.setVisibility(View.VISIBLE);
            switchFloatButton.setVisibility(View.GONE);
            muteButton.setVisibility(View.INVISIBLE);
            switchCameraButton.setVisibility(View.INVISIBLE);
            durationText.setVisibility(View.GONE);
        } else {
            // Any other state is only logged and leaves every view's visibility as it was.
            LogUtils.log(tag, "not support state=" + callState.value() + ">error!");
        }
    }


    /**
     * 接通后播放自己头像的缩放动画,结束后显示通话控制按钮
     */
    private void scaleSelfHeadAndShowControls(int duration) {
        // The own avatar is scaled on X and Y together, using the animator from initViews and the
        // one from createScaleYAnimator. The info panel is hidden at once, while the controls wait
        // for the end of the animation.
        selfHeadView.setVisibility(View.VISIBLE);
        ObjectAnimator selfXAnimator = initViews(selfHeadView);
        ObjectAnimator selfYAnimator = createScaleYAnimator(selfHeadView);
        callingInfoView.setVisibility(View.GONE);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.play(selfXAnimator).with(selfYAnimator);
        scaleSet.setDuration(duration);
        scaleSet.start();

        //动画完毕
        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end the avatar is removed, and the same four views that the connected
                // branch of showNetworkTipDialog shows become visible.
                selfHeadView.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.VISIBLE);
                switchFloatButton.setVisibility(View.VISIBLE);
                muteButton.setVisibility(View.VISIBLE);
                durationText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 读取远端用户个人信息
     */
    private void loadRemoteHead() {
        // Looks up the avatar path on the bolts background executor, then loads the image on the
        // UI thread. If AvatarCache throws, the exception is printed and the initial path is
        // returned, so the continuation still runs. AvatarLoader always receives the default
        // avatar resource for remoteCode as well.
        LogUtils.log(tag, "showRemotePersonHead");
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
                String headPath = task.getResult();
                LogUtils.log(tag, "showRemotePersonHead headPath=" + headPath);
                int headIcon = AvatarLoader.getDefaultAvatarRes(getActivity(), remoteCode);//默认头像
                AvatarLoader.loadAvatar(getActivity(), avatarView, headPath, remoteName, headIcon);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onViewReady(View root, Bundle savedInstanceState) {
        super.onViewReady(root, savedInstanceState);
        initDurationText();
        initSelfSurfaceLayout();
        initListeners();
        readArguments();
    }

    /**
     * Besides the inherited duration setup, this hides the title bar, inflates the outgoing video
     * layout, prepares the remote and own video surfaces (passed to setSurfaceOrder in that order)
     * and finds every view the other methods use. addContentView must come before the findView
     * calls, which search the added layout.
     */
    @Override
    protected void initDurationText() {
        setTitleWithRegisterBarVisibility(View.GONE);
        addContentView(R.layout.fragment_video_call_outgoing);
        super.initDurationText();
        initRemoteSurface();
        initSelfSurface();
        setSurfaceOrder(remoteSurface, selfSurface);
        initVideoWindow();

        switchCameraButton = findView(R.id.iv_switch_camera);
        selfHeadView = findView(R.id.iv_self_head);
        callingInfoView = findView(R.id.include_video_call_calling_info);
        avatarView = findView(R.id.iv_head);
        nameText = findView(R.id.tv_name);
        statusText = findView(R.id.tv_status);
        switchFloatButton = findView(R.id.iv_switch_float);
        muteButton = findView(R.id.btn_mute);
        handUpButton = findView(R.id.btn_hand_up);
        busyNoticeText = findView(R.id.tv_busy_notice);
    }

    /**
     * Each button only forwards to an inherited action, except hang-up, which goes through
     * hideFloatView.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        switchFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSwitchFloatView();
            }
        });
        handUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloatView();
            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMute(muteButton);
            }
        });
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera(switchCameraButton);
            }
        });
    }

    /**
     * After the inherited step, it dials only when both remoteCode and remoteName are non-empty;
     * otherwise nothing happens. makeCall runs inside the permission callback, so the call starts
     * only after permissions are granted, and video is flagged on in CallStateManager right after.
     * If permissions are refused, a camera-permission toast is shown and no call is made.
     */
    @Override
    protected void continueCall() {
        super.continueCall();
        if (!TextUtils.isEmpty(remoteCode) && !TextUtils.isEmpty(remoteName)) {
            LogUtils.log(tag, "newOutgoingCall-->to=" + remoteCode + "-->displayName=" + remoteName);
            PermissionUtils.requestPermissions(getActivity(), new PermissionUtils.PermissionCallback() {
                @Override
                public void gotPermissions() {
                    CallManager.getInstance().makeCall
                            (getActivity(), remoteCode, remoteName, true, false, null, null);
                    CallStateManager.getInstance().setVideoEnabled(true);
                }

                @Override
                public void rejectPermissions(List<String> permissions) {
                    ((BaseActivity) getActivity()).toast(R.string.no_camera_permission);
                }

                @Override
                public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the inherited teardown runs.
        CallStateManager.getInstance().removeCallStateListener(callStateListener);
        super.onDestroy();
    }

    /**
     * Follows the EventBus main-thread handler naming. It only shows the notice, and onCallThrough
     * hides it later.
     */
    public void onEventMainThread(BusyEvent event) {
        setBusyNoticeVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
