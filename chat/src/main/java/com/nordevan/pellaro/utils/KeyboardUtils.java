package com.nordevan.pellaro.utils;

/**
 * The soft-keyboard helper of the common library, under the app's utils package.
 */
public class KeyboardUtils extends com.pellaro.commonlib.utils.KeyboardUtils {
}
