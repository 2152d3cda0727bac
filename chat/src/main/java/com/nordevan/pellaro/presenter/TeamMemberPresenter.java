package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.event.RefreshTeamListEvent;
import com.ypy.eventbus.EventBus;

/**
 * Keeps the team (department) members shown by the contacts tab current: on a check, asks for a fresh team list when
 * the last one is older than {@link #CHECK_INTERVAL_MS}.
 */
public class TeamMemberPresenter {

    /** Minimum time between two member refreshes. */
    public static final long CHECK_INTERVAL_MS = 5 * 60 * 1000L;

    private static long sLastCheck;

    private Callback callback;

    public TeamMemberPresenter(Callback callback) {
        this.callback = callback;
    }

    public void checkUpdateTeamMember() {
        if (!AppConfig.isTeamEnabled()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (sLastCheck != 0 && now - sLastCheck < CHECK_INTERVAL_MS) {
            return;
        }
        sLastCheck = now;
        EventBus.getDefault().post(new RefreshTeamListEvent());
        if (callback != null) {
            callback.onCheckStarted();
        }
    }

    public void release() {
        callback = null;
    }

    public interface Callback {
        void onCheckStarted();
    }
}
