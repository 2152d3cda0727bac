package com.nordevan.pellaro.view.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.utils.ExitHelper;
import com.nordevan.pellaro.utils.LogUtils;

import org.linphone.core.LinphoneCall;

/**
 * The floating window of a minimised call: type 1 voice call, 2 conference, 3 video call. It is
 * shown when the call screen goes to the background and hidden when the call ends or the screen
 * returns; it snaps to the nearer screen edge after a drag.
 */
public class FloatWindowManager {

    private static final String TAG = "FloatWindowManager";
    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    private BaseFloatView floatView;
    private int floatType;
    private int floatMode;

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    private BaseFloatView create(Context context, int type) {
        Context app = context.getApplicationContext();
        switch (type) {
            case 2:
                return new ConferenceFloatView(app);
            case 3:
                return new VideoCallFloatView(app);
            default:
                return new CallFloatView(app);
        }
    }

    /** Shows the float window of the given type (needs the overlay permission). */
    public synchronized void show(Activity activity, int type) {
        Context c = activity != null ? activity : VanishApplication.getAppContext();
        if (c == null || !ExitHelper.hasOverlayPermission(c)) {
            LogUtils.w(TAG, "show: no overlay permission");
            return;
        }
        if (floatView != null && floatType != type) {
            floatView.hide();
            floatView = null;
        }
        if (floatView == null) {
            floatView = create(c, type);
            floatType = type;
        }
        floatView.show();
    }

    public void showFloatWindow(Activity activity, int type) {
        show(activity, type);
    }

    public synchronized void hide(Context context, int type) {
        hideFloatWindow(type);
    }

    public synchronized void hideFloatWindow(int type) {
        if (floatView != null && floatType == type) {
            floatView.hide();
            floatView = null;
        }
    }

    public synchronized void dismiss() {
        if (floatView != null) {
            floatView.hide();
            floatView = null;
        }
    }

    /** The call state changed: the window closes when the call ended. */
    public synchronized void updateState(LinphoneCall.State state) {
        if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error
                || state == LinphoneCall.State.CallReleased) {
            dismiss();
        }
    }

    /** Back on a screen of the app: the window of a finished call is removed. */
    public synchronized void refresh() {
        if (floatView != null && !floatView.showing) {
            floatView = null;
        }
    }

    /** The call screen of the given type shows again: its float window hides. */
    public void setFloatMode(int mode) {
        floatMode = mode;
        hideFloatWindow(mode);
    }

    public boolean isShowing() {
        return floatView != null && floatView.showing;
    }

    private static DisplayMetrics metrics(View view) {
        return view.getResources().getDisplayMetrics();
    }

    /** The window moved by a drag offset, kept inside the screen. */
    public int[] getPositionByOffset(View view, Context context, int x, int y, int xOffset, int yOffset,
                                     int width, int height) {
        DisplayMetrics m = metrics(view);
        int nx = Math.max(0, Math.min(m.widthPixels - width, x + xOffset));
        int ny = Math.max(0, Math.min(m.heightPixels - height, y + yOffset));
        return new int[]{nx, ny};
    }

    /** The nearer side edge at the same height, kept inside the screen. */
    public int[] getEdgePosition(View view, int x, int y, int width, int height) {
        DisplayMetrics m = metrics(view);
        int nx = x + width / 2 < m.widthPixels / 2 ? 0 : m.widthPixels - width;
        int ny = Math.max(0, Math.min(m.heightPixels - height, y));
        return new int[]{nx, ny};
    }
}
