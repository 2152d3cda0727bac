package com.nordevan.pellaro.presenter;

import android.app.Activity;

import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.LinkedList;

/**
 * A chain of steps run one at a time when the app comes to the foreground (guides, prompts): each
 * call to {@link #dealChain()} runs the next step on a hub page and tells whether steps remain.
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

    /** Runs the next step; true when more steps wait. */
    public static boolean dealChain() {
        Runnable next;
        synchronized (ChainDealHelper.class) {
            next = CHAIN.poll();
        }
        if (next != null) {
            LogUtils.d(TAG, "dealChain: run step");
            next.run();
        }
        synchronized (ChainDealHelper.class) {
            return !CHAIN.isEmpty();
        }
    }

    public static boolean dealAfterSwitchToForeground() {
        return dealChain();
    }
}
