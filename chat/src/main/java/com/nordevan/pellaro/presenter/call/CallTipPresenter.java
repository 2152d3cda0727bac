/*
 * Starts a voice or video call through CallService unless input is missing or a call is already
 * running. When an outgoing call ends unanswered or fails, shows a toast.
 */
package com.nordevan.pellaro.presenter.call;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.service.CallService;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;

/**
 * 发起语音/视频通话，以及呼出失败时的提示.
 */
public class CallTipPresenter {

    private static final String TAG = "CallTipPresenter";

    /**
     * Kept from the constructor; no method here reads it.
     */
    private Object view;

    public CallTipPresenter(Object view) {
        this.view = view;
    }

    /**
     * 发起通话.
     *
     * @param isCaller      是否主叫
     * @param remoteCode    对方code
     * @param remoteName    对方名称
     * @param callType      0 语音，1 视频
     * @param callRetryTime 是否是重拨（可为空）
     */
    public void startCall(Context context, boolean isCaller, String remoteCode, String remoteName, int callType, Boolean callRetryTime) {
        // A null context or empty remote code only logs and returns, so the user sees nothing.
        if (context == null || TextUtils.isEmpty(remoteCode)) {
            LogUtils.error(TAG, "startCall: empty remoteCode");
            return;
        }
        // Only one call at a time.
        if (CallService.isInCall(context)) {
            ToastUtils.show(R.string.please_end_the_current_call);
            return;
        }
        // callRetryTime is only logged and is not handed to CallService.
        LogUtils.debug(TAG, "startCall remoteCode=" + remoteCode + " callType=" + callType + " retry=" + callRetryTime);
        CallService.start(context, isCaller, remoteCode, remoteName, callType);
    }

    /**
     * 呼出失败的提示：响铃后无人接听或呼叫失败.
     *
     * @param isRings           对方是否已经响铃
     * @param commonCallAddress 呼叫的地址
     * @param callMemory        通话记录
     */
    public static void show(boolean isRings, String commonCallAddress, CallManager callMemory) {
        // Only isRings chooses the toast: rung but unanswered gives the no-answer text, anything
        // else the call-failed text. The address is only logged and callMemory is not read.
        LogUtils.debug(TAG, "show isRings=" + isRings + " address=" + commonCallAddress);
        ToastUtils.show(isRings ? R.string.tip_not_answers : R.string.tip_title_call_fail);
    }
}
