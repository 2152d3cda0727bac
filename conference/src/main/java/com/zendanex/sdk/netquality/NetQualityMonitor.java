/*
 * Runs three polling loops: own lag measured locally, own stats from the server, and the lag
 * levels of other peers, with results handed to optional listeners. A start method posts a message
 * to the handler, and CheckHandler dispatches it to a deal method. That method runs the matching
 * Callable through Task.call on a named executor, with that loop's cancellation token. The
 * continuation then delivers the result on the UI thread and posts the same message again after
 * three seconds. The loops share the handler, listeners, roomClient, generator list and peer
 * cache; release clears all of these except roomClient.
 */
package com.zendanex.sdk.netquality;

import android.os.Handler;
import android.text.TextUtils;

import bolts.Task;

import com.zendanex.sdk.executor.ExecutorFactory;
import com.zendanex.sdk.netquality.callback.LocalLagListener;
import com.zendanex.sdk.netquality.callback.OtherLagListener;
import com.zendanex.sdk.netquality.callback.ServerStatsListener;
import com.zendanex.sdk.netquality.check.PeerCodeMapGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zendanex.droid.Logger;
import org.zendanex.droid.lib.RoomClient;

/**
 * 整体思路：
 * 单独做个网络质量检测器NetQualityMonitor，其他人可以把RoomClient交给NetQualityMonitor，
 * 然后调用startCheckSelfNetQualityByLocal2()、startCheckOtherNetQuality()开始检测，
 * 并调用对应的setXxxListener()设置回调，拿本端及其他端的网络质量信息
 */
public class NetQualityMonitor implements NetQualityCheckable {
    /**
     * Read at call time by the server and peer checks on their executor threads; while it is null,
     * both of those checks return null.
     */
    RoomClient roomClient; //持有RoomClient
    /**
     * Passed as it is to OtherPeerLagCollector, which merges the entries that every generator
     * fills in; null after release.
     */
    List<PeerCodeMapGenerator> peerCodeMapGenerators; //用于生成peer code映射
    /**
     * There is one source per loop, passed as the token to that loop's Task.call, so cancelling
     * one never touches another.
     */
    private bolts.CancellationTokenSource localCancelSource;
    private bolts.CancellationTokenSource serverCancelSource;
    private bolts.CancellationTokenSource otherCancelSource;
    /**
     * Every start, stop and reschedule checks this field, so once release nulls it no loop posts
     * again.
     */
    Handler handler = null;
    /**
     * Continuations read the listeners on the UI thread for each result; a null listener only
     * skips delivery, and the loop still reschedules.
     */
    LocalLagListener localLagListener = null;
    ServerStatsListener serverStatsListener = null;
    OtherLagListener otherLagListener;
    /**
     * Cache read by getOtherPeerLagLevelById. Entries are only added or overwritten, never
     * removed, until release.
     */
    Map<String, Integer> peerLagMap = new HashMap<>();

    public NetQualityMonitor(RoomClient roomClient) {
        this.roomClient = roomClient;
        peerCodeMapGenerators = new ArrayList<>();
        // The handler is created only here, so a monitor cannot be restarted after release clears
        // it.
        ensureHandler();
    }

    private void ensureHandler() {
        if (handler == null) {
            // Handler's no-argument constructor binds to the calling thread's Looper and throws
            // without one, so the monitor must be built on a Looper thread, where every check is
            // then dispatched.
            handler = new CheckHandler(NetQualityMonitor.this);
        }
    }

    /**
     * Handles message 3: collects peer lag levels off the handler thread, then
     * OtherCheckContinuation updates the cache, notifies the listener and posts 3 again.
     */
    final void dealOtherNetQualityCheck() {
        Logger.d("NetQualityChecker", "dealOtherNetQualityCheck");
        Task.call(new OtherCheckTask(this), ExecutorFactory.getExecutor("executor_other_net_quality_check", 1), getOtherCancelSource().getToken())
                .continueWith(new OtherCheckContinuation(this), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Handles message 1; LocalCheckContinuation reports the level and posts 1 again.
     */
    final void dealSelfNetQualityCheckByLocal() {
        Task.call(new LocalCheckTask(this), ExecutorFactory.getExecutor("executor_self_net_quality_check_by_local", 1), getLocalCancelSource().getToken())
                .continueWith(new LocalCheckContinuation(this), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Handles message 2; ServerCheckContinuation reports the stats and posts 2 again.
     */
    final void dealSelfNetQualityCheckByServer() {
        Task.call(new ServerCheckTask(this), ExecutorFactory.getExecutor("executor_self_net_quality_check_by_server", 1), getServerCancelSource().getToken())
                .continueWith(new ServerCheckContinuation(this), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Created on first use. release cancels it and clears the field.
     */
    private bolts.CancellationTokenSource getOtherCancelSource() {
        if (otherCancelSource == null) {
            otherCancelSource = new bolts.CancellationTokenSource();
        }
        return otherCancelSource;
    }

    private bolts.CancellationTokenSource getLocalCancelSource() {
        if (localCancelSource == null) {
            localCancelSource = new bolts.CancellationTokenSource();
        }
        return localCancelSource;
    }

    private bolts.CancellationTokenSource getServerCancelSource() {
        if (serverCancelSource == null) {
            serverCancelSource = new bolts.CancellationTokenSource();
        }
        return serverCancelSource;
    }

    /**
     * A null generator is rejected. After release the list is null, so additions are only logged.
     * The same generator may be added more than once.
     */
    public void addPeerCodeMapGenerator(PeerCodeMapGenerator generator) {
        if (generator == null) {
            Logger.e("NetQualityChecker", "addPeerCodeMapGenerator() generator is null>error!");
        } else if (peerCodeMapGenerators != null) {
            this.peerCodeMapGenerators.add(generator);
        } else {
            Logger.e("NetQualityChecker", "addPeerCodeMapGenerator() mPeerCodeMapGeneratorList is null>error!");
        }
    }

    /**
     * 获取某个其他端的网络质量等级，未知时返回0
     */
    public int getOtherPeerLagLevelById(String code) {
        // Returns 0 for an empty code, an unknown peer, a peer without stats, or after release.
        if (TextUtils.isEmpty(code)) {
            Logger.e("NetQualityChecker", "getOtherPeerLagLevelById() peerId is null>error!");
            return 0;
        }
        if (peerLagMap != null && peerLagMap.containsKey(code)) {
            return peerLagMap.get(code);
        }
        return 0;
    }

    /**
     * Nulling the handler makes continuations of checks still in flight skip their repost, and
     * cancelling the tokens cancels tasks that have not started. Later lookups return 0 and
     * generator changes are only logged.
     */
    public void release() {
        Logger.d("NetQualityChecker", "release()");
        if (handler != null) {
            // A null token removes every pending message and callback, so the delayed rechecks of
            // all three loops are dropped.
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        if (localCancelSource != null) {
            localCancelSource.cancel();
            this.localCancelSource = null;
        }

        if (serverCancelSource != null) {
            serverCancelSource.cancel();
            this.serverCancelSource = null;
        }

        if (otherCancelSource != null) {
            otherCancelSource.cancel();
            this.otherCancelSource = null;
        }

        if (peerCodeMapGenerators != null) {
            peerCodeMapGenerators.clear();
            this.peerCodeMapGenerators = null;
        }

        if (peerLagMap != null) {
            peerLagMap.clear();
            this.peerLagMap = null;
        }

        this.localLagListener = null;
        this.serverStatsListener = null;
        this.otherLagListener = null;
    }

    /**
     * List.remove(Object) removes only the first equal entry, so a generator added twice stays in
     * the list once.
     */
    public void removePeerCodeMapGenerator(PeerCodeMapGenerator generator) {
        if (generator == null) {
            Logger.e("NetQualityChecker", "removePeerCodeMapGenerator() generator is null>error!");
        } else if (peerCodeMapGenerators != null) {
            peerCodeMapGenerators.remove(generator);
        } else {
            Logger.e("NetQualityChecker", "removePeerCodeMapGenerator() mPeerCodeMapGeneratorList is null>error!");
        }
    }

    public void setLocalLagListener(LocalLagListener localLagListener) {
        this.localLagListener = localLagListener;
    }

    public void setOtherLagListener(OtherLagListener otherLagListener) {
        this.otherLagListener = otherLagListener;
    }

    /**
     * The next check reads the new client; a check already running has already passed the old one
     * on.
     */
    public void setRoomClient(RoomClient roomClient) {
        this.roomClient = roomClient;
    }

    public void setServerStatsListener(ServerStatsListener serverStatsListener) {
        this.serverStatsListener = serverStatsListener;
    }

    /**
     * Clears a queued message 3 so that a pending delayed check is replaced by an immediate one.
     * This does nothing after release.
     */
    public void startCheckOtherNetQuality() {
        Logger.d("NetQualityChecker", "startCheckOtherNetQuality()");
        stopCheckOtherNetQuality();

        if (this.handler != null) {
            handler.sendEmptyMessage(3);
        }
    }

    public void startCheckSelfNetQualityByLocal() {
        Logger.d("NetQualityChecker", "startCheckSelfNetQualityByLocal()");
        // Dropping a queued message 1 first makes the check run now instead of after the pending
        // delay; nothing is sent after release.
        stopCheckSelfNetQualityByLocal();

        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    public void startCheckSelfNetQualityByServer() {
        Logger.d("NetQualityChecker", "startCheckSelfNetQualityByServer()");
        // Same as the local start, for message 2.
        stopCheckSelfNetQualityByServer();

        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Removes only queued message 3. It does not cancel the token, and a check already running
     * still posts 3 again from its continuation when it finishes.
     */
    public void stopCheckOtherNetQuality() {
        Logger.d("NetQualityChecker", "stopCheckOtherNetQuality()");
        if (handler != null) {
            handler.removeMessages(3);
        }
    }

    /**
     * Same as stopCheckOtherNetQuality, for message 1.
     */
    public void stopCheckSelfNetQualityByLocal() {
        Logger.d("NetQualityChecker", "stopCheckSelfNetQualityByLocal()");
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Same as stopCheckOtherNetQuality, for message 2.
     */
    public void stopCheckSelfNetQualityByServer() {
        Logger.d("NetQualityChecker", "stopCheckSelfNetQualityByServer()");
        if (handler != null) {
            handler.removeMessages(2);
        }
    }
}
