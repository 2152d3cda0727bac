package com.nordevan.pellaro.utils;

/**
 * Older name of {@link ToastUtils}.
 */
public class ToastUtil extends ToastUtils {
}
