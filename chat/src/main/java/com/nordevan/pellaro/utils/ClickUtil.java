package com.nordevan.pellaro.utils;

/**
 * Older name of {@link ClickUtils}.
 */
public class ClickUtil extends ClickUtils {
}
