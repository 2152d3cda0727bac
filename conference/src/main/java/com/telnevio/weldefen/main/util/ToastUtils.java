/*
 * Adds nothing; exposes the toast library's ToastUtils under this package.
 */
package com.telnevio.weldefen.main.util;

public class ToastUtils extends com.hjq.toast.ToastUtils {
}
