package com.telnevio.weldefen.main.util;

/**
 * The toast helper under the name the meeting page uses; it is the toast library's ToastUtils
 * (set up by ToastUtil.initToast).
 */
public class ToastUtils extends com.hjq.toast.ToastUtils {
}
