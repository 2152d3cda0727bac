// Stand-in for the toast library's com.hjq.toast.ToastUtils (not served by any registry):
// shows a styled android Toast on the main thread, asking the interceptor first.
package com.hjq.toast;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    private static Application application;
    private static IToastInterceptor interceptor;
    private static IToastStyle style;
    private static Toast currentToast;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setToastInterceptor(IToastInterceptor toastInterceptor) {
        interceptor = toastInterceptor;
    }

    public static void initStyle(IToastStyle toastStyle) {
        style = toastStyle;
    }

    public static void show(int id) {
        // Before init() this stub drops the toast silently, while the library's ToastUtils throws
        // an IllegalStateException.
        if (application == null) {
            return;
        }
        CharSequence text;
        try {
            text = application.getResources().getText(id);
        } catch (Exception e) {
            text = String.valueOf(id);
        }
        show(text);
    }

    public static void show(final CharSequence text) {
        if (application == null || text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showNow(text);
                }
            });
        }
    }

    public static void cancel() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    private static void showNow(CharSequence text) {
        Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
        TextView view = new TextView(application);
        view.setText(text);
        if (style != null) {
            view.setTextColor(style.getTextColor());
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSize());
            view.setPadding(style.getPaddingStart(), style.getPaddingTop(), style.getPaddingEnd(), style.getPaddingBottom());
            GradientDrawable background = new GradientDrawable();
            background.setColor(style.getBackgroundColor());
            background.setCornerRadius(style.getCornerRadius());
            view.setBackground(background);
            view.setZ(style.getZ());
            toast.setGravity(style.getGravity(), style.getXOffset(), style.getYOffset());
        }
        toast.setView(view);
        toast.setDuration(text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (interceptor != null && interceptor.intercept(toast, text)) {
            return;
        }
        cancel();
        currentToast = toast;
        toast.show();
    }
}
