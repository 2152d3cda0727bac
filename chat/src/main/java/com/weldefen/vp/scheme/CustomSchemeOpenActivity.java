/*
 * Turns a custom-scheme link into a conference jump. onCreate hands the intent's data URI to a
 * lazily built parser. The parser's callback either opens the conference when joining is allowed,
 * or shows a toast, and finishes this activity in every outcome.
 */
package com.weldefen.vp.scheme;

import android.os.Bundle;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;

/**
 * 自定义Scheme打开页面
 *
 */
public class CustomSchemeOpenActivity extends BaseActivity {

    private ConferenceSchemeParser parser;

    private ConferenceSchemeParser getParser() {
        if (parser == null) {
            parser = new ConferenceSchemeParser(new ConferenceSchemeParser.ParseCallback() {
                @Override
                public void onParseSuccess(String conferenceId) {
                    LogUtils.log(TAG, "parseUriSuccess conferenceId=" + conferenceId);
                    // Whether another conference may be joined is checked only once parsing
                    // succeeds. If it may not, the user gets a toast and no jump happens.
                    if (getParser().canJoinConference(CustomSchemeOpenActivity.this)) {
                        getParser().jumpToConference(CustomSchemeOpenActivity.this, conferenceId);
                    } else {
                        ToastUtils.show(R.string.not_allowed_to_join_two_conference_calls_at_the_same_time);
                        LogUtils.log(TAG, "parseUriSuccess no need to jump Main page");
                    }
                    finish();
                }

                @Override
                public void onParseFailed(String errorMessage) {
                    LogUtils.log(TAG, "parseUriFailed errorMsg=" + errorMessage);
                    // A failed parse only logs and closes, so the user sees no message.
                    finish();
                }
            });
        }
        return parser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getParser().parseUri(this, getIntent().getData());
    }
}
