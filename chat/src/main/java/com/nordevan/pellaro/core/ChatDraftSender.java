/*
 * Tells a one-to-one chat peer whether the user is typing. send runs on each text change and sends
 * "composing" at most once every RESEND_INTERVAL per peer, after closing out any other peer first.
 * Each send also re-arms an idle timer on a main-looper handler. stopCompose runs from that timer
 * or from the caller, and it sends "idle" only to the peer last told "composing" before resetting
 * the shared state.
 */
package com.nordevan.pellaro.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 单聊"正在输入"状态的发送：输入时最多每5秒发送一次"正在输入"，停止输入10秒或发送消息、
 * 离开聊天页面时发送"停止输入".
 */
public class ChatDraftSender {

    private static final String TAG = "ChatDraftSender";
    /**
     * compose状态：1 正在输入，0 停止.
     */
    public static final int STATE_COMPOSING = 1;
    public static final int STATE_IDLE = 0;
    /**
     * Example: text changes at 0 s, 3 s and 6 s send "composing" at 0 s and 6 s only, because 3 -
     * 0 < 5 but 6 - 0 >= 5.
     */
    private static final long RESEND_INTERVAL = 5000L;
    /**
     * Counted from the last text change rather than the last send, since send re-posts
     * idleRunnable every time.
     */
    private static final long IDLE_TIMEOUT = 10000L;

    private static ChatDraftSender instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Peer that was last told "composing", null when none.
     */
    private String composingCode;
    private String composingName;
    private long lastSentTime = 0L;

    private final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            if (composingCode != null) {
                stopCompose(composingCode, composingName);
            }
        }
    };

    private ChatDraftSender() {
    }

    public static synchronized ChatDraftSender getInstance() {
        if (instance == null) {
            instance = new ChatDraftSender();
        }
        return instance;
    }

    /**
     * 输入框文字变化时调用.
     */
    public void send(String remoteCode, String remoteName) {
        if (TextUtils.isEmpty(remoteCode)) {
            return;
        }
        // Switching to another peer first tells the previous one that typing stopped, so that peer
        // is not left showing "composing".
        if (composingCode != null && !composingCode.equals(remoteCode)) {
            stopCompose(composingCode, composingName);
        }
        long now = System.currentTimeMillis();
        if (!remoteCode.equals(composingCode) || now - lastSentTime >= RESEND_INTERVAL) {
            sendState(remoteCode, remoteName, STATE_COMPOSING);
            composingCode = remoteCode;
            composingName = remoteName;
            lastSentTime = now;
        }
        handler.removeCallbacks(idleRunnable);
        handler.postDelayed(idleRunnable, IDLE_TIMEOUT);
    }

    /**
     * 停止输入状态；只有之前发送过"正在输入"时才发送.
     */
    public void stopCompose(String remoteCode, String remoteName) {
        if (TextUtils.isEmpty(remoteCode) || !remoteCode.equals(composingCode)) {
            return;
        }
        handler.removeCallbacks(idleRunnable);
        // Cleared before sending, so a repeated stopCompose or a late idleRunnable finds no match
        // and sends nothing.
        composingCode = null;
        composingName = null;
        lastSentTime = 0L;
        sendState(remoteCode, remoteName, STATE_IDLE);
    }

    private void sendState(String remoteCode, String remoteName, int state) {
        LogUtils.debug(TAG, "sendState remoteCode=" + remoteCode + " state=" + state);
        try {
            // A failure is only logged, so typing never throws, and the fields around this call
            // are updated either way.
            new BurnMsgPresenter(null).sendComposeState(remoteCode, remoteName, state);
        } catch (Exception e) {
            LogUtils.error(TAG, "sendState failed:" + e);
        }
    }
}
