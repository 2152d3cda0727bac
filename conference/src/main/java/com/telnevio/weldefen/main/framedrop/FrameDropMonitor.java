/*
 * Counts rendered frames of the conference's video views and reports streams whose frame rate
 * falls below a threshold. start creates two handler threads: one runs FrameDropHandler checks,
 * the other runs FrameDropPostTask reports. start must run before startStatistic, which otherwise
 * only logs an error. startStatistic schedules the first check 4 seconds out, stopStatistic
 * cancels pending checks and turns counting off, and release also quits both loopers.
 * FrameDropHandler calls the package-private helpers here on each tick and shares reportedCodes
 * and lastStatisticTime with them.
 */
package com.telnevio.weldefen.main.framedrop;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.event.StringEvent;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.widget.SurfaceViewRendererWrapper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.zendanex.droid.lib.model.Consumers;

public class FrameDropMonitor implements FrameDropCallback {
    // 默认帧率阈值：每秒5帧
    private static int defaultFrameThreshold = 5;
    // 屏幕共享帧率阈值：每秒1帧
    private static int screenShareFrameThreshold = 1;
    /**
     * Reports are posted here so building and sending them runs off the statistic thread; the
     * field is null before start and after release.
     */
    Handler burialPointHandler;
    private FreezeEventReporter statisticReporter;
    // 统计丢帧 & 循环获取全局的当前窗口显示的分辨率 的 handler
    Handler statisticHandler = null;
    // 参与统计的流的集合
    Map<String, String> reportedCodes = new HashMap();
    // 上次统计帧的时间
    long lastStatisticTime;

    /**
     * 得到要统计的帧率阈值，屏幕共享流 or 其他流
     *
     * @param tagCode 要判断的 tagCode
     */
    final int getFrameThreshold(String tagCode) {
        int thresholdRes = defaultFrameThreshold;
        // The participant is looked up by tagCode; a screen-sharing participant (getScreenShare()
        // == 1) gets the threshold of 1 fps instead of 5.
        if(MediaSessionManager.getInstance().getSession().getParticipantFromMemory(tagCode).getScreenShare() == 1) {
            thresholdRes = screenShareFrameThreshold;
        }
        return thresholdRes;
    }

    /**
     * 更新 flag
     * 是否记录统计帧 & isNeedFrameDropStat
     */
    final void updateStatisticFlags(boolean isStatisticFrames, boolean isNeedStatistic) {
        Map<String, SurfaceViewRendererWrapper> renderers = getRenderers();
        if (CollectionUtil.isMapNotEmpty(renderers)) {
            // The set is rebuilt only when at least one renderer exists; with no renderers, the
            // previous codes are kept.
            reportedCodes.clear();
            for (Map.Entry<String, SurfaceViewRendererWrapper> entry: renderers.entrySet()) {
                SurfaceViewRendererWrapper renderer = entry.getValue();
                if (renderer == null) {
                    continue;
                }
                renderer.setIfStatisticFrames(isStatisticFrames, isNeedStatistic);
                // When called with isStatisticFrames false, as stopStatistic does, no code is
                // added, so reportedCodes is left empty.
                if (isStatisticFrames && !isExcluded(entry.getKey())) { // 正在播放的流加入统计
                    reportedCodes.put(entry.getKey(), entry.getKey());
                }
            }
        }
    }

    /**
     * 判断当前流是否需要统计丢帧数
     * @param tagCode   要判断的 tagCode
     */
    final boolean isNeedStatistic(String tagCode) {
        boolean res = false;
        Consumers.ConsumerWrapper consumerWrapper = ZendaNexFacade.getConsumerWrapperByCode(tagCode);
        // A code with no consumer wrapper needs no counting, so the handler skips it.
        if (consumerWrapper == null) {
            res = false;
        } else {
            res = consumerWrapper.isNeedStatisticFrameDroped();
        }
        return res;
    }

    /**
     * 判断当前流是否不在播放
     * @param tagCode 要判断的 tagCode
     */
    final boolean isExcluded(String tagCode) {
        // A stream that is not playing (paused, or no consumer left) counts as excluded; excluded
        // streams are neither added to reportedCodes nor reported.
        return !ZendaNexFacade.isConsumerPlaying(ZendaNexFacade.getConsumerWrapperByCode(tagCode));
    }

    final FreezeEventReporter getStatisticReporter() {
        // Created on first use, which happens on the burial point thread through
        // FrameDropPostTask; release drops the instance, so a later use makes a new one.
        if (statisticReporter == null) {
            statisticReporter = new FreezeEventReporter();
        }
        return statisticReporter;
    }

    /**
     * 获取以 tagCode 为 key 的 Renderers
     */
    final Map<String, SurfaceViewRendererWrapper> getRenderers() {
        Map<String, SurfaceViewRendererWrapper> remoteVideoViews = MediaSessionManager.getInstance().getRemoteVideoViews();
        // Returns a new map keyed by each renderer's own tag code rather than by the source map's
        // key; renderers with an empty tag code are left out.
        Map<String, SurfaceViewRendererWrapper> renderers = new HashMap<>();
        if (CollectionUtil.isMapNotEmpty(remoteVideoViews)) {
            for (Map.Entry<String, SurfaceViewRendererWrapper> entry: remoteVideoViews.entrySet()) {
                SurfaceViewRendererWrapper surfaceViewRendererWrapper = entry.getValue();
                if (surfaceViewRendererWrapper == null) {
                    continue;
                }
                String tagCode = surfaceViewRendererWrapper.getSurfaceViewRendererTagCode();
                if (!TextUtils.isEmpty(tagCode)) {
                    renderers.put(tagCode, surfaceViewRendererWrapper);
                }
            }
        }
        // 包括本地的流
        SurfaceViewRendererWrapper surfaceViewRendererWrapper = MediaSessionManager.getInstance().getLocalVideoView();
        if (surfaceViewRendererWrapper != null) {
            String tagCode = surfaceViewRendererWrapper.getSurfaceViewRendererTagCode();
            if (!TextUtils.isEmpty(tagCode)) {
                // The local view is put last, so it replaces any remote renderer that has the same
                // tag code.
                renderers.put(tagCode, surfaceViewRendererWrapper);
            }
        }
        return renderers;
    }

    /**
     * 输出远端共享视频的流信息
     */
    final void reportFrameSizes() {
        // Runs only while this device is sharing its screen; otherwise nothing is posted.
        if (MediaSessionManager.getInstance().isScreenSharing()) { // 本端当前处于共享屏幕中
            boolean isAppend = false;
            StringBuffer sbRemoteFrameSizes = new StringBuffer();
            Map<String, SurfaceViewRendererWrapper> remoteFrameSizes = getRenderers();
            if (CollectionUtil.isMapNotEmpty(remoteFrameSizes)) {
                for (Map.Entry<String, SurfaceViewRendererWrapper> entry: remoteFrameSizes.entrySet()) {
                    SurfaceViewRendererWrapper renderer = entry.getValue();
                    if (renderer == null) {
                        continue;
                    }
                    String tagCode = entry.getKey();
                    int frameWidth = renderer.getFrameWidth();
                    int frameHeight = renderer.getFrameHeight();
                    // Renderers that have no frame size yet (width or height 0) are skipped.
                    if (frameWidth == 0 || frameHeight == 0) {
                        continue;
                    }
                    if (isAppend) {
                        sbRemoteFrameSizes.append("\n");
                    }
                    // Entries are separated by newlines, e.g. "code=abc 720x1280", with height
                    // written before width.
                    sbRemoteFrameSizes.append("code=").append(tagCode).append(" ").append(frameHeight).append("x").append(frameWidth);
                    isAppend = true;
                }
            }
            // 发送log事件
            EventBus.getDefault().post(new StringEvent(sbRemoteFrameSizes.toString()));
        }
    }

    /**
     * 标记需要统计丢帧
     */
    final void markNeedStatistic() {
        Map<String, SurfaceViewRendererWrapper> renderers = getRenderers();
        if (CollectionUtil.isMapNotEmpty(renderers)) {
            for (Map.Entry<String, SurfaceViewRendererWrapper> entry: renderers.entrySet()) {
                // Sets the per-consumer flag that isNeedStatistic reads on the next check; codes
                // with no consumer wrapper are skipped.
                Consumers.ConsumerWrapper consumerWrapper = ZendaNexFacade.getConsumerWrapperByCode(entry.getKey());
                if (consumerWrapper == null) {
                    continue;
                }
                consumerWrapper.setNeedStatisticFrameDroped(true);
            }
        }
    }

    public void start() {
        // 创建一个线程去避免阻塞其他线程，并获取到消息队列
        HandlerThread burialPointThread = new HandlerThread("FrameDropedBuriedPoint");
        burialPointThread.start();
        // HandlerThread.getLooper blocks until the new thread has prepared its looper, so the
        // handler can be built right after start.
        burialPointHandler = new Handler(burialPointThread.getLooper());

        HandlerThread statisticThread = new HandlerThread("FrameDropedStatistic");
        statisticThread.start();
        statisticHandler = new FrameDropHandler(this, statisticThread.getLooper());
    }

    public void release() {
        Logger.debug("FrameDropedStatistic", "release()");
        // Pending checks are cancelled and counting is turned off before the loopers quit.
        stopStatistic();

        if (statisticHandler != null) {
            // quit drops messages still queued, and the thread ends once its loop returns.
            statisticHandler.getLooper().quit();
        }
        statisticHandler = null;
        if (burialPointHandler != null) {
            burialPointHandler.removeCallbacksAndMessages(null);
            burialPointHandler.getLooper().quit();
            burialPointHandler = null;
        }
        if (reportedCodes != null) {
            reportedCodes.clear();
        }
        if (statisticReporter != null) {
            statisticReporter = null;
        }
    }

    /**
     * 开始统计丢帧
     */
    public void startStatistic() {
        Logger.debug("FrameDropedStatistic", "startStatistic()");
        if (statisticHandler == null) {
            Logger.error("FrameDropedStatistic", "startStatistic() mStatisticHandler is null>error!");
            return;
        }
        // Clearing pending messages first stops repeated calls from running two self-rescheduling
        // loops at once.
        stopStatistic();

        statisticHandler.sendEmptyMessageDelayed(1, 4000);
    }

    public void stopStatistic() {
        Logger.debug("FrameDropedStatistic", "stopStatistic()");
        if (statisticHandler != null) {
            statisticHandler.removeCallbacksAndMessages(null);
        }
        // Passing false for counting stops it on every renderer and, when renderers exist, leaves
        // reportedCodes empty.
        updateStatisticFlags(false, true);
    }
}
