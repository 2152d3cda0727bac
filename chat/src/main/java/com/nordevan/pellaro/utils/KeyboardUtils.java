/*
 * Re-exports the common library's keyboard helpers in this package without adding anything.
 */
package com.nordevan.pellaro.utils;

public class KeyboardUtils extends com.pellaro.commonlib.utils.KeyboardUtils {
}
