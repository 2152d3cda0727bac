/*
 * Floating window for a video call that shows the remote and self video surfaces and hands them to
 * the Linphone core. createView binds both surfaces and stacks the self surface above the remote
 * one. It wraps both in an AndroidVideoWindowImpl, whose callbacks attach or detach the core's
 * video and preview windows as surfaces appear and go. It also sets a click listener that hides
 * the window and opens VideoCallActivity. show and hide pair the base window add and remove with
 * resuming or pausing the remote GL surface and setting or clearing the core's video window, while
 * the static check decides whether the floating window should appear at all.
 */
package com.nordevan.pellaro.view.floatwindow;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.call.NewCallActivity;
import com.nordevan.pellaro.activity.call.VideoCallActivity;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.LogUtils;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

/**
 *
 * @desc VideoCallFloatView 视频通话浮动view
 */
public class VideoCallFloatView extends BaseFloatView {

    public VideoCallFloatView(Context context) {
        super(context);
    }

    public VideoCallFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCallFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 自己画面
     */
    private SurfaceView selfSurface;
    /**
     * 对方画面
     */
    private SurfaceView remoteSurface;
    /**
     * 视频显示
     */
    private AndroidVideoWindowImpl videoWindow;

    @Override
    protected int getType() {
        return 3;
    }

    /**
     * The self surface is put on top with media overlay so the small preview draws above the
     * remote video, which stays below it.
     */
    private void setSurfaceOrder(SurfaceView remoteSurface, SurfaceView selfSurface) {
        remoteSurface.setZOrderOnTop(false);
        selfSurface.setZOrderOnTop(true);
        selfSurface.setZOrderMediaOverlay(true);
    }

    private void bindRemoteSurface(View rootView) {
        remoteSurface = rootView.findViewById(R.id.video_remote_surface);
    }

    private void bindSelfSurface(View rootView) {
        selfSurface = rootView.findViewById(R.id.video_self_surface);
        // Sets the holder type to push buffers for the camera preview surface.
        selfSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 显示视频时，是否可以展示小窗口
     * @return boolean
     */
    public static boolean checkShowOrHideVideoCallFloatView() {
        String tag = "checkShowOrHideVideoCallFloatView ";
        // A logged-out session never gets the floating window.
        if (!SessionConfig.isLoggedIn(VanishApplication.getAppContext())) {
            LogUtils.log("BaseFloatView", tag + "not login");
            return false;
        }
        boolean isGoingOnCall = CallManager.getInstance().isInCall();
        int callType = CallManager.getInstance().getCallType();
        // Only an active call whose type is 1 passes; any other state returns false.
        if (isGoingOnCall && callType == 1) {
            // When the app is in the background, the window is allowed without looking at the
            // activity stack.
            if(DeviceUtils.isAppInBackground(VanishApplication.getAppContext())){
                return true;
            }
            // In the foreground, the window is refused if VideoCallActivity, NewCallActivity or
            // SelectUserActivity is in the stack. For example, during a type 1 call with none of
            // the three present, the result is true.
            if (ActivityStack.getInstance().containsActivity(VideoCallActivity.class)) {
                LogUtils.log("BaseFloatView", tag + "VideoCallActivity exists");
                return false;
            } else if (ActivityStack.getInstance().containsActivity(NewCallActivity.class)) {
                LogUtils.log("BaseFloatView", tag + "NewCallActivity exists");
                return false;
            } else if (ActivityStack.getInstance().containsActivity(SelectUserActivity.class)) {
                LogUtils.log("BaseFloatView", tag + "SelectUserActivity exists");
                return false;
            }
            return true;
        }
        return false;
    }

    private void initVideoWindow() {
        // Pairs each surface event with the core. When the remote surface is ready, the core
        // renders into vw, and when it is destroyed, the video window is cleared. The preview
        // callbacks set or clear the core's preview window in the same way, and both ready
        // callbacks replace the stored surface fields with the surfaces they receive.
        videoWindow = new AndroidVideoWindowImpl(remoteSurface, selfSurface,
                new AndroidVideoWindowImpl.VideoWindowListener() {
            @Override
            public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw,
                                                     SurfaceView surface) {
                LogUtils.log("BaseFloatView", "onVideoRenderingSurfaceReady");
                LinphoneCore lc = CoreHolder.getLinphoneCore();
                if (lc != null) {
                    lc.setVideoWindow(vw);
                }
                remoteSurface = surface;
            }

            @Override
            public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                LogUtils.log("BaseFloatView", "onVideoRenderingSurfaceDestroyed");
                LinphoneCore lc = CoreHolder.getLinphoneCore();
                if (lc != null) {
                    lc.setVideoWindow(null);
                }
            }

            @Override
            public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                LogUtils.log("BaseFloatView", "onVideoPreviewSurfaceReady");
                selfSurface = surface;
                LinphoneCore lc = CoreHolder.getLinphoneCore();
                if (lc != null) {
                    lc.setPreviewWindow(selfSurface);
                }
            }

            @Override
            public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                LogUtils.log("BaseFloatView", "onVideoPreviewSurfaceDestroyed");
                LinphoneCore lc =CoreHolder.getLinphoneCore();
                if (lc != null) {
                    lc.setPreviewWindow(null);
                }
            }
        });
    }

    /**
     * The floating window is hidden before the full screen opens, which releases the core's video
     * window so the activity can take over rendering. The call details, including the call type,
     * are read fresh at click time.
     */
    private void initVideoClickListener() {
        setFloatViewClickListener(new FloatViewClickListener() {
            @Override
            public void onClick() {
                LogUtils.log("BaseFloatView", "onFloatViewClick");
                hide();
                boolean isOutgoingCall = CallManager.getInstance().isOutgoingCall();
                String remoteSipId = CallManager.getInstance().getRemoteSipId();
                String remoteName = CallManager.getInstance().getRemoteName();
                int callType = CallManager.getInstance().getCallType();
                VideoCallActivity.start(VanishApplication.getAppContext(), isOutgoingCall, remoteSipId,
                        remoteName, callType);
            }
        });
    }

    /**
     * Pushes the core's current call through CoreHolder.updateCall with false, and then refreshes,
     * so the newly attached window starts receiving video.
     */
    private void updateVideoCall() {
        LinphoneCore lc = CoreHolder.getLinphoneCore();
        if (lc != null) {
            LinphoneCall call = lc.getCurrentCall();
            CoreHolder.getInstance().updateCall(call, false);
        }
        CoreHolder.getInstance().refresh();
    }

    @Override
    public View createView(ViewGroup parent) {
        // Both surfaces must be bound before setSurfaceOrder and initVideoWindow, because those
        // read the remote and self fields.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_video_call_float_window, parent, false);
        bindRemoteSurface(rootView);
        bindSelfSurface(rootView);
        setSurfaceOrder(remoteSurface, selfSurface);
        initVideoWindow();
        initVideoClickListener();
        return rootView;
    }

    @Override
    public boolean hide() {
        if (videoWindow != null) {
            synchronized (videoWindow) {
                LinphoneCore lc = CoreHolder.getLinphoneCore();
                if (lc != null) {
                    lc.setVideoWindow(null);
                }
            }
        }
        if (remoteSurface != null) {
            ((GLSurfaceView) remoteSurface).onPause();
        }
        return super.hide();
    }

    @Override
    public boolean show() {
        boolean show = super.show();
        if (remoteSurface != null) {
            ((GLSurfaceView) remoteSurface).onResume();
        }
        if (videoWindow != null) {
            synchronized (videoWindow) {
                LinphoneCore lc = CoreHolder.getLinphoneCore();
                if (lc != null) {
                    lc.setVideoWindow(videoWindow);
                }
            }
        }
        if (CallManager.getInstance().isInCall()) {
            updateVideoCall();
        }
        return show;
    }

}
