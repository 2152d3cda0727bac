/*
 * Exposes the utils KeyboardUtils statics under this package and adds nothing.
 */
package com.pellaro.commonlib.keyboard;

public class KeyboardUtils extends com.pellaro.commonlib.utils.KeyboardUtils {
}
