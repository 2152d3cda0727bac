/*
 * Runs the periodic frame-drop check on the statistic thread. Each message 1 first logs frame
 * sizes through the monitor. When more than 10 seconds have passed since the last check, it reads
 * each counting renderer's rendered-frame total and posts a FrameDropPostTask for each stream
 * below threshold. It then turns counting back on for every renderer and reschedules itself 4
 * seconds later, so each count covers about a 4-second window. The handler reads and writes the
 * monitor's fields directly.
 */
package com.telnevio.weldefen.main.framedrop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.widget.SurfaceViewRendererWrapper;

import java.util.Map;

class FrameDropHandler extends Handler {
    final FrameDropMonitor monitor;
    FrameDropHandler(FrameDropMonitor mAHandler, Looper looper) {
        super(looper);
        monitor = mAHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // 输出远端共享视频的流信息
                monitor.reportFrameSizes();
                long currentTime = System.currentTimeMillis();
                // 丢帧统计10秒一次
                if ((currentTime - monitor.lastStatisticTime) > 10000L) {
                    monitor.lastStatisticTime = currentTime;
                    Map<String, SurfaceViewRendererWrapper> renderers = monitor.getRenderers();
                    if (CollectionUtil.isMapNotEmpty(renderers)) {
                        String loginCode = AccountMemory.getInstance().getCode();
                        for (Map.Entry<String, SurfaceViewRendererWrapper> entry: renderers.entrySet()) {
                            SurfaceViewRendererWrapper renderer = entry.getValue();
                            if (renderer == null || !renderer.isStatisticFrames()) {
                                continue;
                            }
                            // Counting stops before getFramesRendered is read, so the total is
                            // fixed for this check; after the loop, counting is turned back on for
                            // all renderers.
                            renderer.setIfStatisticFrames(false, false);
                            String tagCode = renderer.getSurfaceViewRendererTagCode();
                            int framesRendered = renderer.getFramesRendered();
                            if (TextUtils.isEmpty(tagCode) || !monitor.reportedCodes.containsKey(tagCode) || tagCode.equals(loginCode) || monitor.isExcluded(tagCode)) {
                                // 当前账号 & 不在统计流集合中 & 非正在播放的流都不统计
                                continue;
                            }
                            if (!monitor.isNeedStatistic(tagCode)) {
                                continue;
                            }

                            // 渲染帧数达到阈值时不算丢帧，不上报
                            if (framesRendered >= monitor.getFrameThreshold(tagCode) * 4L) { // framesRendered = fps * 4
                                continue;
                            }
                            int frameWidth = renderer.getFrameWidth();
                            int frameHeight = renderer.getFrameHeight();
                            if (monitor.burialPointHandler != null) {
                                monitor.burialPointHandler.post(new FrameDropPostTask(this, frameWidth, frameHeight, tagCode, framesRendered)); // framesRendered = fps * 4
                            }
                        }
                    }
                }
                // 重新标记需要统计丢帧
                monitor.markNeedStatistic();
                // 通知渲染窗口重新记录帧
                monitor.updateStatisticFlags(true, true);
                // 循环调用获取全局的当前窗口显示的分辨率
                if (monitor.statisticHandler != null) {
                    // This self-rescheduling keeps the loop alive until stopStatistic removes
                    // pending messages or release quits the looper.
                    monitor.statisticHandler.sendEmptyMessageDelayed(1, 4000);
                }
                break;
            default:
                break;
        }
    }
}
