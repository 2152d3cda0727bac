/*
 * Alias subclass; static calls made through it run LogUtils' methods unchanged.
 */
package com.nordevan.pellaro.utils;

public class LogUtil extends LogUtils {
}
