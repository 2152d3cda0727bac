/*
 * Reads a conference id and user name from a link's query string and reports the outcome to the
 * view. The presenter also holds the two steps the view takes after a success: a gate that returns
 * true and a call that opens the home page set up to join that conference.
 */
package com.telnevio.weldefen.main.vp.scheme;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.domain.GoHomePageParams;
import com.telnevio.weldefen.main.vp.home.HomeActivity;

public class SchemeUriPresenter extends BasePresenter<SchemeUriView> implements SchemeUriPresenterApi {

    public SchemeUriPresenter(SchemeUriView view) {
        super(view);
    }

    /**
     * A null URI, or a conf_id that is missing or empty, reports failure. Otherwise the parse
     * succeeds even when user_name is absent, and null is passed for the name. Each view call is
     * skipped when no view is attached. Example: ?conf_id=42&user_name=ann gives
     * onParseSucceeded("42", "ann"), while ?user_name=ann gives a failure.
     */
    public void parseUri(Context context, Uri uri) {
        Logger.info(tag, "parseUri uri=" + uri);
        String conferenceId = null;
        if (null == uri) {
            if (null != view) {
                view.onParseFailed("parseUri uri is null>error!");
            }
        } else {
            conferenceId = uri.getQueryParameter("conf_id");
            String userName = uri.getQueryParameter("user_name");
            // TextUtils.isEmpty is true for null and for "", so a bare conf_id= with no value also
            // counts as missing.
            if (TextUtils.isEmpty(conferenceId)) {
                if (null != view) {
                    view.onParseFailed("parseUri conferenceId is null>error!");
                }
            } else {
                if (null != view) {
                    view.onParseSucceeded(conferenceId, userName);
                }
            }
        }
    }

    public void gotoMainPageWithConferenceId(Context context, String conferenceId, String userName) {
        Logger.info(tag, "gotoMainPageWithConferenceId conferenceId=" + conferenceId);
        // Packs the id and the possibly null name into parameters tagged with the join-meeting
        // action, which the home page receives on start.
        GoHomePageParams params = new GoHomePageParams(GoHomePageParams.ACTION_JOIN_MEETING);
        params.setConferenceId(conferenceId);
        params.setUserName(userName);
        // home page
        HomeActivity.start(context, params);
    }

    // 始终允许跳转到首页
    public boolean checkIfJumpToMainPage(Context context) {
        Logger.info(tag, "checkIfJumpToMainPage");

        return true;
    }
}
