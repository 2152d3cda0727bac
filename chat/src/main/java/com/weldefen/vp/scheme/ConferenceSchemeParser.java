package com.weldefen.vp.scheme;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.utils.LogUtils;
import com.weldefen.data.conference.ConferenceDataManager;
import com.weldefen.data.entity.GoJoinMeetingPageParams;
import com.weldefen.vp.meeting.join.JoinMeetingActivity;

/**
 * Reads a meeting link (scheme URI with a {@code conf_id} query) and leads to joining that
 * meeting.
 */
public class ConferenceSchemeParser {

    private static final String TAG = "ConferenceSchemeParser";

    /** Query key of the meeting id in a meeting link. */
    public static final String KEY_CONF_ID = "conf_id";

    public interface ParseCallback {
        void onParseSuccess(String conferenceId);

        void onParseFailed(String errorMessage);
    }

    private final ParseCallback callback;

    public ConferenceSchemeParser(ParseCallback callback) {
        this.callback = callback;
    }

    public void parseUri(Context context, Uri uri) {
        LogUtils.log(TAG, "parseUri uri=" + uri);
        if (uri == null) {
            if (callback != null) {
                callback.onParseFailed("parseUri uri is null>error!");
            }
            return;
        }
        String conferenceId = uri.getQueryParameter(KEY_CONF_ID);
        if (TextUtils.isEmpty(conferenceId)) {
            if (callback != null) {
                callback.onParseFailed("parseUri conferenceId is null>error!");
            }
            return;
        }
        if (callback != null) {
            callback.onParseSuccess(conferenceId);
        }
    }

    /** No second meeting or call while one runs. */
    public boolean canJoinConference(Context context) {
        return !ConferenceDataManager.getInstance().isInConference() && !CallManager.getInstance().isInCall();
    }

    /** Opens the join page with the meeting id filled in. */
    public void jumpToConference(Context context, String conferenceId) {
        GoJoinMeetingPageParams params = new GoJoinMeetingPageParams();
        params.setConferenceId(conferenceId);
        JoinMeetingActivity.start(context, params, true);
    }
}
