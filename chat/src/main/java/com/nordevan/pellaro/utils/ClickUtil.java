/*
 * Adds nothing; exposes the ClickUtils static methods under another name.
 */
package com.nordevan.pellaro.utils;

public class ClickUtil extends ClickUtils {
}
