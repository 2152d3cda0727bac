/*
 * Carries one below-threshold sample from the statistic thread to the burial point thread and
 * hands it to the monitor's FreezeEventReporter.
 */
package com.telnevio.weldefen.main.framedrop;

import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;

class FrameDropPostTask implements Runnable{
        final FrameDropHandler handler;
        final int frameWidth;
        final int frameHeight;
        final String tagCode;
        final int framesRendered;

        FrameDropPostTask(FrameDropHandler monitor, int frameWidth, int frameHeight, String tagCode, int framesRendered) {
            this.handler = monitor;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.tagCode = tagCode;
            this.framesRendered = framesRendered;
        }

        @Override
        public void run() {
            try {
                // Dividing by 4 turns the 4-second frame count into frames per second by integer
                // division, e.g. 11 frames gives 2 fps. Exceptions are logged instead of leaving
                // run.
                handler.monitor.getStatisticReporter().reportFreeze(frameWidth, frameHeight, tagCode, framesRendered / 4); // framesRendered = fps * 4
            } catch (Exception e) {
                Logger.error("FrameDropedStatistic", ExceptionUtils.getStackTraceString(e));
            }
        }
    }
