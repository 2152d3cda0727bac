/*
 * Hosts the in-conference screen: it keeps the display on, extends the layout into notch areas,
 * and adds InConfMainFragment to contentLayout. Touch down and up events are passed on to that
 * fragment. A rotation listener runs between onStart and onStop. The conference service starts at
 * the end of onCreate and stops in onDestroy.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.debug.DebugConfig;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.GoConfPageParams;
import com.telnevio.weldefen.main.event.payload.MuteEvent;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.utils.NotchUtils;
import com.telnevio.weldefen.main.notch.NotchVendorB;
import com.telnevio.weldefen.main.notch.NotchVendorC;
import com.telnevio.weldefen.main.service.InConfServiceHandler;
import com.telnevio.weldefen.main.util.RotationListener;
import com.telnevio.weldefen.main.vp.meeting.inconf.BaseConfActivity;

import org.greenrobot.eventbus.EventBus;

public class InConfMainActivity extends BaseConfActivity {

    /**
     * Receives the finger-on and finger-off notifications from dispatchTouchEvent. It is null
     * until onCreate adds it.
     */
    InConfMainFragment fragment;

    /**
     * Enabled in onStart and disabled in onStop. It stays null when onCreate returns early on
     * recreation.
     */
    private RotationListener orientationListener;

    /**
     * The page parameters are handed over through the MediaSessionManager singleton's conference,
     * not through the launch call. They must therefore be set before the activity is started.
     */
    public static void start(Context context, GoConfPageParams goConfPageParams) {
        GoConfPageParams params = goConfPageParams;
        // The resolution debug setting from DebugConfig is the value stored as the screen-sharing
        // flag.
        final boolean showResolution = DebugConfig.isShowResolution(BaseApplication.getInstance());
        MediaSessionManager.getInstance().setScreenSharing(showResolution);
        MediaSessionManager.getInstance().getConference().setParams(params);
        ActivityNavigator.start(context, InConfMainActivity.class);
    }

    private void initOrientationListener() {
        orientationListener = new RotationListener(this);
        orientationListener.setOnRotationListener(new MainActivityListener(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN and ACTION_UP reach the fragment. The event is always passed to super,
        // so normal dispatch continues.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (fragment != null) {
                    fragment.fingerOnScreen();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (fragment != null) {
                    fragment.fingerOffScreen();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(TAG, "onConfigurationChanged orientation=" + newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window flags are added before super.onCreate so they apply as soon as the window
        // is set up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // These are set before super.onCreate so they are in place when the base onCreate runs.
        titleBarColor = R.color.transparent;
        lightStatusBar = false;
        super.onCreate(savedInstanceState);
        // When the system recreates the activity from saved state, it posts a MuteEvent and
        // finishes instead of rebuilding. The return skips the orientation listener, the fragment
        // and the service start.
        if (savedInstanceState != null) {
            Logger.warn(TAG, "onCreate savedInstanceState not null restart>warn!");
            EventBus.getDefault().post(new MuteEvent());
            finish();
            return;
        }
        initOrientationListener();

        // 仅在P以上的机型设置刘海屏为全屏模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        } else if (NotchVendorB.isSupported() && NotchUtils.hasNotch(this)) {
            NotchUtils.addNotchFlag(getWindow());
        } else if (NotchVendorB.isAlternateSupported() && NotchVendorC.hasNotch(this)) {
            NotchVendorC.addNotchFlag(getWindow());
        }
        // The fragment is added before the conference service starts.
        fragment = InConfMainFragment.newInstance();
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
        InConfServiceHandler.startInConfService(this);
    }

    @Override
    protected void onDestroy() {
        // The service is stopped before the base class tears down.
        InConfServiceHandler.stopInConfService(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }
}
