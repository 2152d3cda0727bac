/*
 * Stops toasts from showing while the app is in the background; the library skips any toast for
 * which intercept returns true.
 */
package com.telnevio.weldefen.main.util;

import android.widget.Toast;

import com.hjq.toast.IToastInterceptor;
import com.telnevio.core.base.BaseApplication;

final class ToastInterceptor implements IToastInterceptor{

    @Override
    public boolean intercept(Toast toast, CharSequence text) {
        // 如果当前 Activity 不在前台，则不显示 Toast
        return !BaseApplication.isForeground;
    }
}
