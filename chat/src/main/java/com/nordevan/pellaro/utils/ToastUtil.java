/*
 * An empty subclass that gives the ToastUtils static methods a second class name.
 */
package com.nordevan.pellaro.utils;

public class ToastUtil extends ToastUtils {
}
