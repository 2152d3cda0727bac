package com.nordevan.pellaro.presenter;

import android.app.Activity;

import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.LinkedList;

/**
 * A chain of steps waiting for the app to come to the foreground (guides, prompts): each call to
 * {@link #dealChain()} runs, on a hub page, the steps that wait, in turn, and tells whether steps remain.
 */
public class ChainDealHelper {

    private static final String TAG = "ChainDealHelper";
    private static final LinkedList<Runnable> CHAIN = new LinkedList<>();

    /** Queues a step for the next foreground switch. */
    public static synchronized void add(Runnable step) {
        if (step != null) {
            CHAIN.add(step);
        }
    }

    /** Steps run only on the hub. */
    public static boolean isChainDealPage(Activity activity) {
        return activity instanceof MainActivity;
    }

    /** Runs the steps that wait; true when more steps wait. */
    public static boolean dealChain() {
        for (Runnable next; (next = poll()) != null; ) {
            LogUtils.d(TAG, "dealChain: run step");
            next.run();
        }
        synchronized (ChainDealHelper.class) {
            return !CHAIN.isEmpty();
        }
    }

    private static synchronized Runnable poll() {
        return CHAIN.poll();
    }

    public static boolean dealAfterSwitchToForeground() {
        return dealChain();
    }
}
