/*
 * Runnable posted by switchServerAndRestart. When it runs, it finishes the given activity, closing
 * the debug screen after the environment switch.
 */
package com.telnevio.weldefen.main.vp.debug;

import android.app.Activity;

class FinishActivityTask implements Runnable {
    private final DebugPresenter presenter;
    private final Activity activity;

    FinishActivityTask(DebugPresenter presenter, Activity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
