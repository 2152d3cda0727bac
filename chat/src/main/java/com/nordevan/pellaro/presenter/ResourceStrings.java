package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;

/**
 * Reads string resources from the application context, for code without a Context of its own.
 */
public class ResourceStrings {

    public static String getString(int resId) {
        return VanishApplication.getAppContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return VanishApplication.getAppContext().getString(resId, formatArgs);
    }
}
