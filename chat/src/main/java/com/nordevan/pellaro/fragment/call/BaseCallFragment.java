/*
 * Shared behaviour for call screens: it reads the call arguments, wires event-bus and headset
 * handling, and drives camera, mute, audio route, video surfaces and the float-window hand-off
 * through CallManager and the core held by CoreHolder. Setup needs a fixed order: onViewReady
 * first, then finding the surfaces and duration text, then initSelfSurfaceLayout, initListeners
 * and screen-specific setup. initVideoWindow needs both surfaces found, and the scale animators
 * need the preview's measured size. The video window and the videoAdded flag carry across
 * lifecycle callbacks: onPause detaches the window from the core, onResume reattaches it and adds
 * video once the call is connected, and onDestroy releases it. The answerCall and continueCall
 * hooks are empty here and are reached from the mobile-network dialog.
 */
package com.nordevan.pellaro.fragment.call;

import android.animation.ObjectAnimator;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.core.CallMediaHelper;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.core.state.CallStateHelper;
import com.nordevan.pellaro.event.CallHangupEvent;
import com.nordevan.pellaro.event.EventHeadsetState;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.manager.BluetoothManager;
import com.nordevan.pellaro.utils.AudioDeviceUtils;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.ExitHelper;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NetworkUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.SurfaceDragListener;
import com.nordevan.pellaro.view.SwitchButton;
import com.nordevan.pellaro.view.floatwindow.FloatWindowManager;
import com.ypy.eventbus.EventBus;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;

/**
 * 通话界面的 Base 类
 */

public abstract class BaseCallFragment extends BaseFragment {

    /**
     * 是否主动呼出呼出，true：主动呼出，false：主动呼入
     */
    protected boolean isOutgoing;
    /**
     * 呼入远端号码
     */
    protected String remoteCode;
    /**
     * 呼入远端名字
     */
    protected String remoteName;
    /**
     * 主动呼入类型eg:语音通话or视频通话
     */
    protected int callType;
    /**
     * 视频通话，自己的影像Surface
     */
    protected SurfaceView selfSurface;

    /**
     * 视频通话，对方的影像Surface
     */
    protected SurfaceView remoteSurface;

    /**
     * 通话时间
     */
    protected TextView durationText;
    /**
     * 手机屏幕宽度
     */
    protected float screenWidth;
    /**
     * 手机屏幕高度
     */
    protected float screenHeight;

    /**
     * 视频流为自己的SurfaceView的横坐标
     */
    protected float selfSurfaceX;
    /**
     * 视频流为自己的SurfaceView的纵坐标
     */
    protected float selfSurfaceY;
    /**
     * 视频流为自己的SurfaceView的宽度
     */
    protected float selfSurfaceWidth;
    /**
     * 视频流为自己的SurfaceView的长度
     */
    protected float selfSurfaceHeight;

    /**
     * Links the remote render surface and the preview surface to the core; created by
     * initVideoWindow, detached from the core in onPause, reattached in onResume and released in
     * onDestroy.
     */
    protected AndroidVideoWindowImpl videoWindow;

    /**
     * whether a video call has been added in SDK
     * to ensure only adding one
     */
    private boolean videoAdded = false;

    /**
     * 设置视频设备，并重新设置预览窗口
     *
     * @param surface 视频设备id
     */
    private void setVideoDevice(int surface) {
        LogUtils.debug(tag, "setVideoDevice videoDeviceId=" + surface);
        try {
            // The chosen id is stored in CallManager first, so setDefaultFrontCamera reuses it
            // instead of picking again; then the core switches device, video is refreshed and the
            // preview is pointed back at selfSurface.
            CallManager.getInstance().setVideoDeviceId(surface);
            CoreHolder.getLc().setVideoDevice(surface);
            CallMediaHelper.getInstance().refreshVideo();
            if (selfSurface != null) {
                CoreHolder.getLc().setPreviewWindow(selfSurface);
            }
        } catch (Exception e) {
            // Any failure here, including a missing core, is handed to ExceptionUtils and the
            // switch stops part-way.
            ExceptionUtils.handle(e);
        }
    }

    /**
     * 创建X轴缩小的Animator
     *
     * @param view
     * @return
     */
    protected ObjectAnimator initViews(View view) {
        // Despite its name, this builds a scaleX animator from 1 to the preview-to-screen width
        // ratio, e.g. a 270-pixel preview on a 1080-pixel screen gives 0.25; the ratio only makes
        // sense after initSelfSurfaceLayout has measured the preview. A null view returns null.
        if (view == null) {
            LogUtils.debug(tag, "getViewScaleXSmallerAnimator view is null>error!");
            return null;
        }
        ObjectAnimator viewSmallerAnimatorX = ObjectAnimator.ofFloat(view, "scaleX",
                1.0f, selfSurfaceWidth / screenWidth);
        // The pivot is the preview's recorded position, so the view shrinks toward that point
        // rather than toward its own centre.
        view.setPivotX(selfSurfaceX);
        view.setPivotY(selfSurfaceY);
        view.invalidate();
        return viewSmallerAnimatorX;
    }

    /**
     * 为视频通话，自己小视图SurfaceView 初始化布局
     */
    protected void initSelfSurfaceLayout() {
        // Screen size is read only here, so the scale and translation animators depend on this
        // method having run.
        screenWidth = ScreenUtils.getScreenWidth(VanishApplication.getAppContext());
        screenHeight = ScreenUtils.getScreenHeight(VanishApplication.getAppContext());

        // Size and position are only known after a layout pass, so they are captured in a one-shot
        // global layout listener; selfSurface must already be found by initSelfSurface or this
        // line fails.
        selfSurface.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //注销监听,兼容版本16
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    selfSurface.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    selfSurface.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // These four values feed the pivots and scale ratios of the animators.
                selfSurfaceX = selfSurface.getX();
                selfSurfaceY = selfSurface.getY();
                selfSurfaceWidth = selfSurface.getWidth();
                selfSurfaceHeight = selfSurface.getHeight();
                LogUtils.debug(tag,
                        "(mVideoSelfSurfaceViewX, mVideoSelfSurfaceViewY)=(" + selfSurfaceX + "," + selfSurfaceY + ")\n"
                                + "mVideoSelfSurfaceViewWidth=" + selfSurfaceWidth
                                + ",mVideoSelfSurfaceViewHeight=" + selfSurfaceHeight);
                // Dragging is enabled only once the preview's position is known.
                selfSurface.setOnTouchListener(new SurfaceDragListener(selfSurface));

            }
        });
    }

    /**
     * 设置Surface显示效果
     *
     * @param bottomSurface
     * @param topSurface
     */
    protected void setSurfaceOrder(SurfaceView bottomSurface, SurfaceView topSurface) {
        // bottomSurface
        bottomSurface.setZOrderOnTop(false);

        // topSurface
        topSurface.setZOrderOnTop(true);
        topSurface.setZOrderMediaOverlay(true); // Needed to be able to display control layout over
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // The isRegistered check keeps a second call from registering the fragment twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        registerHeadsetReceiver();
        // Arguments are read last; screens call this before their own setup, so isOutgoing,
        // remoteCode, remoteName and callType are set by then.
        readArguments();
    }

    /**
     * 按保存的静音状态设置麦克风和静音按钮
     *
     * @param muteButton
     */
    protected void applyMuteState(SwitchButton muteButton) {
        // The stored flag is the source of truth: it is pushed to the microphone (only when a core
        // exists) and mirrored onto the button, so reopening the call screen restores the earlier
        // mute choice.
        boolean isMute = CallManager.getInstance().isMute();
        LinphoneCore mPJSIPService = CoreHolder.getLc();
        if (mPJSIPService != null) {
            mPJSIPService.muteMic(isMute);
        }

        if (isMute) {
            muteButton.setCheckedState();
        } else {
            muteButton.setUnCheckedState();
        }
        CallManager.getInstance().setMute(isMute);
    }

    /**
     * 创建Y轴缩小的Animator
     *
     * @param view
     * @return
     */
    protected ObjectAnimator createScaleYAnimator(View view) {
        // Same as initViews but for scaleY with the height ratio, e.g. a 480-pixel preview on a
        // 1920-pixel screen scales to 0.25.
        if (view == null) {
            LogUtils.debug(tag, "getViewScaleYSmallerAnimator view is null>error!");
            return null;
        }

        ObjectAnimator mViewScaleYSmallerAnimator = ObjectAnimator.ofFloat(view, "scaleY",
                1.0f, selfSurfaceHeight / screenHeight);

        view.setPivotX(selfSurfaceX);
        view.setPivotY(selfSurfaceY);
        view.invalidate();
        return mViewScaleYSmallerAnimator;
    }

    /**
     * 初始化
     */
    protected void initDurationText() {
        // durationText must be set before the duration listener fires, since the listener writes
        // to it without a null check.
        durationText = findView(R.id.tv_call_duration);
    }

    /**
     * 切换前后摄像头切换
     */
    protected void switchCamera(SwitchButton cameraSwitchButton) {
        LogUtils.debug(tag, "switchCamera");
        if (cameraSwitchButton == null) {
            LogUtils.debug(tag, "switchCamera switchButton is null>error!");
            return;
        }
        try {
            // Cycles to the next camera by treating device ids as indexes 0..n-1: with two
            // cameras, 1 becomes 0 and 0 becomes 1.
            int currentDevice = CoreHolder.getLc().getVideoDevice();
            int newDevice = (currentDevice + 1) % AndroidCameraConfiguration.retrieveCameras().length;

            // With a single camera the new id equals the current one, so the button keeps its
            // state, yet the device is still reapplied.
            if (newDevice != currentDevice) {
                cameraSwitchButton.toggle();
            }
            setVideoDevice(newDevice);
        } catch (ArithmeticException ae) {
            LogUtils.error(tag, "Cannot swtich camera : no camera");
        }
    }

    /**
     * 创建x轴移动的Animator
     *
     * @param view
     * @return
     */
    protected ObjectAnimator createTranslationXAnimator(View view) {
        // 点击按钮在屏幕上的位置
        int[] location = new int[2];
        // Needs a non-null, laid-out view: its on-screen x and width decide how far it moves.
        view.getLocationOnScreen(location);
        int x = location[0]; // 获取组件当前位置的横坐标
        int buttonWidth = view.getWidth();
        // Offset that puts the view's centre at the screen's horizontal centre, e.g. screen 1080
        // with a 200-wide button at x 100 gives 540 - 100 - 100 = 340; halving the width is
        // integer division.
        float toX = (screenWidth / 2.0f) - (buttonWidth / 2) - x;

        LogUtils.debug(tag, "screenWidth=" + screenWidth + ",button width=" + buttonWidth + ",button x=" + x);
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(view, "translationX", 0, toX);

        return translationXAnimator;
    }

    /**
     * Screens extend this to add their click handlers; durationText must already be found because
     * the duration listener writes to it.
     */
    protected void initListeners() {
        observeCallDuration();
    }


    /**
     * 静音和非静音状态切换
     *
     * @param muteButton
     */
    protected void switchMute(SwitchButton muteButton) {
        LogUtils.debug(tag, "switchMute");
        if (muteButton == null) {
            LogUtils.debug(tag, "switchCamera switchButton is null>error!");
            return;
        }

        // The button is toggled first and its new checked state becomes the mute flag, so the
        // button, the stored flag and the microphone stay in step.
        muteButton.toggle();
        boolean isMute = muteButton.getChecked();
        CallManager.getInstance().setMute(isMute);

        LogUtils.debug(tag, "switchMute" + " isMute=" + isMute);

        LinphoneCore mPJSIPService = CoreHolder.getLc();
        if (mPJSIPService != null) {
            mPJSIPService.muteMic(isMute);
        }
    }

    /**
     * 创建透明度变化的Animator
     *
     * @param view
     * @return
     */
    protected ObjectAnimator createFadeOutAnimator(View view) {
        // Fades the view from fully opaque to transparent; a null view returns null.
        if (view == null) {
            LogUtils.debug(tag, "getFadeOutAnimator view is null>error!");
            return null;
        }

        //建立透明度变化的动画
        return ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
    }

    /**
     * 切换声音路由，使用蓝牙耳机时不切换
     */
    protected void releaseAudioRoute() {
        // 如果使用蓝牙耳机就不切换声音路由
        if (!BluetoothManager.getInstance().isBluetoothConnected()) {
            // The speaker is chosen only when no Bluetooth device is connected, so an active
            // Bluetooth headset keeps the audio.
            AudioDeviceUtils.switchToSpeaker();
        }
    }

    /**
     * 移动网络时显示提示
     */
    protected boolean checkMobileNetwork() {
        // Returns false and shows the confirmation dialog on a mobile network, so the call then
        // proceeds only through the dialog's continue button; returns true otherwise.
        if (NetworkUtils.isMobileNetwork(getActivity())) {
            showNetworkTipDialog();
            return false;
        }
        return true;
    }
    /**
     * 在移动网络提示中选择继续后，继续呼出
     */
    protected void continueCall() {
    }

    /**
     * 接听电话
     */
    public void answerCall() {
    }

    /**
     * 挂断并关闭界面
     */
    protected void handUpCall() {
        // Posts a hang-up event flagged true for whoever subscribes, then closes the hosting
        // activity.
        LogUtils.debug(tag, "handUpCall");
        EventBus.getDefault().post(new CallHangupEvent(true));
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Unregistering and clearing the duration listener stop the bus and CallManager from
        // calling into this fragment's views after it is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unregisterHeadsetReceiver();
        CallManager.getInstance().setCallDurationListener(null);
        selfSurface = null;
        if (remoteSurface != null) {
            remoteSurface = null;
        }
        if (videoWindow != null) {
            // The window built by initVideoWindow is released and the reference dropped, so
            // onPause and onResume skip it from then on.
            videoWindow.release();
            videoWindow = null;
        }
        super.onDestroy();
    }

    /**
     * 拔出耳机
     *
     * @param event
     */
    public void onEventMainThread(EventHeadsetState event) {
        // Runs on the main thread for every posted EventHeadsetState without reading the event,
        // and always routes audio to the speaker, unlike releaseAudioRoute, which leaves Bluetooth
        // alone.
        LogUtils.debug(tag, "EBHeadsetState 耳机拔出");
        AudioDeviceUtils.switchToSpeaker();
    }

    @Override
    public void onPause() {
        if (videoWindow != null) {
            // Detaches the render window from the core while paused, synchronised on the window
            // object; onResume reattaches it.
            synchronized (videoWindow) {
                CoreHolder.getLc().setVideoWindow(null);
            }
        }
        // remoteSurface must be a GLSurfaceView for this cast; its render thread pauses along with
        // the fragment.
        if (remoteSurface != null) {
            ((GLSurfaceView) remoteSurface).onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any float window left from an earlier hand-off, since the full call screen is
        // showing again.
        hideFloatView();
        if (remoteSurface != null) {
            ((GLSurfaceView) remoteSurface).onResume();
        }
        if (videoWindow != null) {
            synchronized (videoWindow) {
                CoreHolder.getLc().setVideoWindow(videoWindow);
            }
        }
        // Video is added only for a connected call; addVideoAndZoom's flag keeps repeated resumes
        // from adding it again.
        if (CallStateHelper.isConnected(CallManager.getInstance().getCallState())) {
            addVideoAndZoom();
        }
    }

    /**
     * 隐藏到后台
     */
    @Override
    public void onStop() {
        super.onStop();
        // A connected call's screen is closed whenever it stops.
        if (CallStateHelper.isConnected(CallManager.getInstance().getCallState())) {
            getActivity().finish();
        }
        // clickSwitchFloatView sets the flag right after finish(); finish() does not stop the
        // activity at once, so the flag is seen here, the float window is shown once and the flag
        // is cleared.
        if (floatingShown) {
            FloatWindowManager.getInstance().showFloatWindow(getActivity(), 3);
            floatingShown = false;
        }
    }

    /**
     * True between a permitted float-window switch and the next onStop.
     */
    private boolean floatingShown;

    /**
     * 设置默认前置摄像头
     */
    protected void setDefaultFrontCamera() {
        int cameraId = CallManager.getInstance().getVideoDeviceId();
        // -1 means no camera has been chosen yet; a stored id is reused as is. Otherwise the first
        // front-facing camera in the list wins, or the first camera when none faces front.
        if (cameraId == -1) {
            // 获取摄像头列表
            AndroidCameraConfiguration.AndroidCamera[] androidCameraArray = AndroidCameraConfiguration.retrieveCameras();
            // With no camera list nothing is applied and the stored id stays -1.
            if (androidCameraArray == null || androidCameraArray.length == 0) {
                LogUtils.debug(tag, "setDefaultFrontCamera androidCameraArray is null>error!");
                return;
            }
            for (int i = 0; i < androidCameraArray.length; i++) {
                AndroidCameraConfiguration.AndroidCamera camera = androidCameraArray[i];
                if (camera.frontFacing) {
                    cameraId = camera.id;
                    break;
                }
            }
            if (cameraId == -1) {
                LogUtils.debug(tag, "setDefaultFrontCamera no front camera>warn!");
                cameraId = androidCameraArray[0].id;
            }
        }

        // A stored id from an earlier choice also goes through here, which reapplies it to the
        // core and the preview.
        setVideoDevice(cameraId);
    }

    /**
     * 单击悬浮窗图标，即关闭本界面
     */
    protected void clickSwitchFloatView() {
        LogUtils.debug(tag, "clickSwitchFloatView");
        // Without overlay permission the screen stays open and the overlay settings open instead,
        // so the user must tap again after granting it.
        if (ExitHelper.hasOverlayPermission(getActivity())) {
            getActivity().finish();
            floatingShown = true;
        } else {
            // OpenSetting ALLWINDOW PERMISSION
            ExitHelper.openOverlaySettings(getActivity());
        }
    }

    /**
     * 初始化对方视频画面
     */
    protected void initRemoteSurface() {
        // The layout's remote view must be a GLSurfaceView, since onPause and onResume cast it.
        remoteSurface = findView(R.id.video_remote_surface);
    }

    /**
     * 初始化自己摄像头画面
     */
    protected void initSelfSurface() {
        selfSurface = findView(R.id.video_self_surface);
        // The push-buffer type is a legacy setting for camera preview surfaces; from API 11 the
        // platform sets it automatically.
        selfSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


    protected void addVideoAndZoom() {
        // videoAdded makes this run once per fragment instance; later calls, such as from onResume
        // after onCallThrough, only log.
        if (!videoAdded) {
            LinphoneCore cr = CoreHolder.getLc();

            if (cr != null) {
                LinphoneCall call = cr.getCurrentCall();
                // The current call goes to enableCamera with false before addVideo; with no core
                // this step is skipped, but addVideo still runs and the flag is still set.
                CoreHolder.getInstance().enableCamera(call, false);
            }
            CoreHolder.getInstance().addVideo();

            videoAdded = true;
        } else {
            LogUtils.debug(tag, "addVideoAndZoom hasAddVideo=" + videoAdded);
        }
    }

    /**
     * 初始化VideoWindow
     */
    protected void initVideoWindow() {
        // Both surfaces must be found first; the listener keeps the core's preview and render
        // windows in step with the surfaces being created and destroyed.
        videoWindow = new AndroidVideoWindowImpl(remoteSurface, selfSurface,
                new AndroidVideoWindowImpl.VideoWindowListener() {
                    @Override
                    public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                        LogUtils.debug(tag, "onVideoPreviewSurfaceDestroyed");
                        LinphoneCore mPJSIPService = CoreHolder.getLc();
                        if (mPJSIPService != null) {
                            mPJSIPService.setPreviewWindow(null);
                        }
                    }

                    @Override
                    public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl androidVideoWindowImpl, SurfaceView view) {
                        LogUtils.debug(tag, "onVideoPreviewSurfaceReady");
                        // The view passed to the ready callback replaces selfSurface, so later
                        // setVideoDevice calls target the live preview surface.
                        selfSurface = view;
                        CoreHolder.getLc().setPreviewWindow(selfSurface);
                    }

                    @Override
                    public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                        LogUtils.debug(tag, "onVideoRenderingSurfaceDestroyed");
                        LinphoneCore mPJSIPService = CoreHolder.getLc();
                        if (mPJSIPService != null) {
                            mPJSIPService.setVideoWindow(null);
                        }
                    }

                    @Override
                    public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw,
                                                             SurfaceView surface) {
                        LogUtils.debug(tag, "onVideoRenderingSurfaceReady");
                        CoreHolder.getLc().setVideoWindow(vw);
                        // The render surface passed back replaces remoteSurface.
                        remoteSurface = surface;
                    }
                });

    }

    /**
     * 监听通话持续时间
     */
    private void observeCallDuration() {
        // Replaces CallManager's duration listener; onDestroy sets it back to null.
        CallManager.getInstance().setCallDurationListener(new CallManager.CallDurationListener() {
            @Override
            public void onDurationChanged(int duration) {
                // Writes straight to durationText, so initDurationText must have run before the
                // first update.
                durationText.setText(DateUtils.formatDuration(duration));
            }
        });
    }

    /**
     * Built on first use by showNetworkTipDialog and reused after that.
     */
    CommonDialog confirmDialog;

    /**
     * 显示网络通信提示
     */
    private void showNetworkTipDialog() {
        if (confirmDialog == null) {
            // Not cancelable, so the user must pick cancel or continue.
            confirmDialog = new CommonDialog(getActivity()).builder()
                    .setTitle(getString(R.string.notes))
                    .setMessage(getString(R.string.network_mobile_tip)).setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel posts a hang-up event without the flag that handUpCall
                            // passes, then closes the screen.
                            EventBus.getDefault().post(new CallHangupEvent());
                            getActivity().finish();
                        }
                    }).setPositiveButton(getString(R.string._continue),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Continue resumes whichever action the mobile-network check
                                    // held back: placing an outgoing call or answering an incoming
                                    // one.
                                    if (isOutgoing) {
                                        continueCall();
                                    } else {
                                        answerCall();
                                    }
                                }
                            });
        }
        confirmDialog.show();
    }

    /**
     * 从activity中获取参数
     */
    private void readArguments() {
        LogUtils.debug(tag, "getArgumentsFromActivity");
        Bundle b = getArguments();

        // Without arguments the fields keep their defaults: false, null, null and 0.
        if (b == null) {
            LogUtils.debug(tag, "getArgumentsFromActivity bundle is null>error!");
            return;
        }
        // Missing keys also give false, null or 0.
        isOutgoing = b.getBoolean("is_outgoing");
        remoteCode = b.getString("remote_code");
        remoteName = b.getString("remote_name");
        callType = b.getInt("call_type");

    }
    private void hideFloatView() {
        LogUtils.debug(tag, "hideFloatView");
        // Hides the float window of the type CallManager last recorded.
        int winType = CallManager.getInstance().getFloatWindowType();
        FloatWindowManager.getInstance().hideFloatWindow(winType);
    }
}
