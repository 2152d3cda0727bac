package com.nordevan.pellaro.utils;

/**
 * Older name of {@link LogUtils}.
 */
public class LogUtil extends LogUtils {
}
