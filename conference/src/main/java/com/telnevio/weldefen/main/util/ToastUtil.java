/*
 * Sets up the toast library once for the application, adds the background-suppressing interceptor
 * and the app style, and forwards show calls for resource ids or text to the library.
 */
package com.telnevio.weldefen.main.util;

import android.app.Application;

import com.hjq.toast.ToastUtils;

public class ToastUtil {

    public static void initToast(Application app) {
        ToastUtils.init(app);
        ToastUtils.setToastInterceptor(new ToastInterceptor());
        ToastUtils.initStyle(new ToastStyle(app));
    }

    public static void showToastRes(int res) {
        ToastUtils.show(res);
    }

    public static void showToastText(CharSequence text) {
        ToastUtils.show(text);
    }
}
