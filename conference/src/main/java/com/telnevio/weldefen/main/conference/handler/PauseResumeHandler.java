/*
 * Runs the delayed request that VideoPauseResumeHandler.submitRequest posts: message 1 rebuilds
 * the participant lists, then computes and applies pauses and resumes from them.
 */
package com.telnevio.weldefen.main.conference.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PauseResumeHandler extends Handler {
    final VideoPauseResumeHandler owner;

    PauseResumeHandler(VideoPauseResumeHandler owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == 1) {
            owner.buildAllAndVisiblePojoList();
            owner.calcuPauseResumeList();
        }
    }
}
