package com.nordevan.pellaro.manager.rating;

import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.retorfit.api.AppInitApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * Keeps the quality figures of the last call that went through, so that its rating (given on the
 * rating page, or the default one) reaches the server with them.
 */
public class CallRatingReporter {

    private static final String TAG = "CallRatingReporter";

    /** The rating sent when the user is not asked. */
    public static final int DEFAULT_RATING = 5;

    private static String lastCallId;
    private static int lastRtpSent;
    private static int lastRtpReceived;
    private static int lastDuration;
    private static boolean pending;

    private CallRatingReporter() {
    }

    /** Records the figures of the call that just ended (CallService, at hang up). */
    public static synchronized void report(int rtpSent, int rtpReceived, int durationSeconds) {
        lastCallId = CallManager.getInstance().getCallId();
        lastRtpSent = rtpSent;
        lastRtpReceived = rtpReceived;
        lastDuration = durationSeconds;
        pending = true;
        LogUtils.d(TAG, "report callId=" + lastCallId + " duration=" + durationSeconds);
    }

    /** Sends the default rating for the recorded call (rating page switched off). */
    public static void reportDefault() {
        String callId;
        synchronized (CallRatingReporter.class) {
            if (!pending) {
                return;
            }
            callId = lastCallId;
        }
        submit(callId, DEFAULT_RATING, null, null);
    }

    /** Sends a rating with the recorded figures of that call. */
    public static void submit(String callId, int rating, String problems, ApiCallback<BaseEntity<Object>> callback) {
        int sent;
        int received;
        int duration;
        synchronized (CallRatingReporter.class) {
            boolean same = callId != null && callId.equals(lastCallId);
            sent = same ? lastRtpSent : 0;
            received = same ? lastRtpReceived : 0;
            duration = same ? lastDuration : 0;
            if (same) {
                pending = false;
            }
        }
        AppInitApi.submitCallRating(callId == null ? "" : callId, rating, problems == null ? "" : problems,
                sent, received, duration, callback);
    }

    /** Forgets the recorded call. */
    public static synchronized void clear() {
        lastCallId = null;
        lastRtpSent = 0;
        lastRtpReceived = 0;
        lastDuration = 0;
        pending = false;
    }
}
