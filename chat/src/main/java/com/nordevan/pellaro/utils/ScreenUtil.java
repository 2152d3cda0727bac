/*
 * An empty subclass that gives the ScreenUtils static helpers a second class name.
 */
package com.nordevan.pellaro.utils;

public class ScreenUtil extends ScreenUtils {
}
