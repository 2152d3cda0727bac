/*
 * Skips a mailbox refresh if the last one that went through was less than a minute ago. The
 * synchronized refresh checks and updates lastRefresh in one step, so two calls at the same moment
 * cannot both pass.
 */
package com.nordevan.pellaro.manager;

/**
 * Refreshes the mailbox when its page comes back, at most once a minute.
 */
public class ResumeRefreshManager {

    private static final long MIN_INTERVAL = 60000L;
    private static volatile ResumeRefreshManager instance;
    private long lastRefresh;

    public static ResumeRefreshManager getInstance() {
        if (instance == null) {
            synchronized (ResumeRefreshManager.class) {
                if (instance == null) {
                    instance = new ResumeRefreshManager();
                }
            }
        }
        return instance;
    }

    public synchronized void refresh() {
        long now = System.currentTimeMillis();
        // lastRefresh starts at 0, so the first call always passes; a call 59999 ms after the last
        // refresh is skipped, and one at 60000 ms goes through.
        if (now - lastRefresh < MIN_INTERVAL) {
            return;
        }
        lastRefresh = now;
        MailManager.getInstance().refresh();
    }
}
