/*
 * Check that does no work of its own: it reports its start, then marks itself checked with success
 * left false, which does not abort the run.
 */
package com.telnevio.weldefen.main.netcheck.task;

import com.telnevio.weldefen.main.netcheck.CheckStateListener;
import com.telnevio.weldefen.main.netcheck.CheckTask;

public class PassthroughCheckTask extends CheckTask {

    public PassthroughCheckTask(CheckStateListener taskListener) {
        super(taskListener);
    }

    @Override
    protected void execute() {
        super.execute();
        setChecked(true);
    }
}
