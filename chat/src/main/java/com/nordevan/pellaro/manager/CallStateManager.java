/*
 * Static check that delegates to CallStateChecker.isCalling, covering app calls and phone calls.
 */
package com.nordevan.pellaro.manager;

import android.content.Context;

/**
 * 通话状态查询（录音等需要避开通话）.
 */
public class CallStateManager {

    private CallStateManager() {
    }

    /**
     * 是否正在通话（SIP通话或系统电话）.
     */
    public static boolean isInCall(Context context) {
        return CallStateChecker.isCalling(context);
    }
}
