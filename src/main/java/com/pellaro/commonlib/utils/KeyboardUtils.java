package com.pellaro.commonlib.utils;

public class KeyboardUtils {

    public interface NavigationBarListener {
    }

    public interface OnSoftKeyboardListener {
    }
}
