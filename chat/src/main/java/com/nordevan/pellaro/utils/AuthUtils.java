package com.nordevan.pellaro.utils;

import android.content.Context;

import com.nordevan.pellaro.config.DebugConfig;

/**
 * Whether the debug tool's protected switches may be used (debug build or debug mode).
 */
public class AuthUtils {

    public static boolean isAuthorized(Context context) {
        return DebugConfig.isDebug(context);
    }
}
