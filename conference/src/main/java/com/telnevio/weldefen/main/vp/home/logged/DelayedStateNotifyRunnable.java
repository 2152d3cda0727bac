/*
 * Delayed list update posted by LoggedHomeViewImpl.showConferences during the first load. It hands
 * the saved groups to the fragment, then clears isFirstLoad so later updates apply at once.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import java.util.LinkedHashMap;

class DelayedStateNotifyRunnable
        implements Runnable {

    final LinkedHashMap groupsByDate;

    final LoggedHomeViewImpl owner;

    DelayedStateNotifyRunnable(LoggedHomeViewImpl impl, LinkedHashMap groupsByDate) {
        this.owner = impl;
        this.groupsByDate = groupsByDate;
    }

    @Override
    public void run() {
        owner.fragment.updateConferenceList(groupsByDate);
        owner.fragment.isFirstLoad = false;
    }
}
