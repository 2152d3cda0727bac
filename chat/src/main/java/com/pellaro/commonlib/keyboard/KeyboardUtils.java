package com.pellaro.commonlib.keyboard;

/**
 * Same helper as {@link com.pellaro.commonlib.utils.KeyboardUtils}, under its other package.
 */
public class KeyboardUtils extends com.pellaro.commonlib.utils.KeyboardUtils {
}
