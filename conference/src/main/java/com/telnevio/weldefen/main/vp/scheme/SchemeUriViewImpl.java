/*
 * Acts on the scheme presenter's parse result for the link activity. A failure is only logged. A
 * success passes through the presenter's gate and then goes to the home page. In every case the
 * activity is finished.
 */
package com.telnevio.weldefen.main.vp.scheme;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.util.ToastUtil;

class SchemeUriViewImpl implements SchemeUriView {

    final CustomSchemeOpenActivity activity;

    SchemeUriViewImpl(CustomSchemeOpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onParseFailed(String errorMsg) {
        Logger.info(activity.TAG, "parseUriFailed errorMsg=" + errorMsg);
        activity.finish();
    }

    @Override
    public void onParseSucceeded(String conferenceId, String userName) {
        Logger.info(activity.TAG, "parseUriSuccess conferenceId=" + conferenceId + ",userName=" + userName);
        // The gate chooses between opening the home page with the parsed id and showing the
        // not-allowed toast without navigating.
        if (activity.getPresenter().checkIfJumpToMainPage(activity)) {
            activity.getPresenter().gotoMainPageWithConferenceId(activity, conferenceId, userName);
        } else {
            ToastUtil.showToastRes(R.string.not_allowed_to_join_two_conference_calls_at_the_same_time);
            Logger.info(activity.TAG, "parseUriSuccess no need to jump Main page");
        }
        // Both branches finish here, so nothing of the link activity stays behind once the link is
        // handled.
        activity.finish();
    }

    /**
     * The scheme page shows nothing of its own; it only parses the link and hands on.
     */
    @Override
    public void hideLoading() {
    }

    @Override
    public void showMessage(String message) {
    }
}
