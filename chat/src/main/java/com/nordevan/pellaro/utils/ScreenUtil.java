package com.nordevan.pellaro.utils;

/**
 * Older name of {@link ScreenUtils}.
 */
public class ScreenUtil extends ScreenUtils {
}
