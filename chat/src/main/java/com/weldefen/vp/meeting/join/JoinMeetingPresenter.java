/*
 * Checks whether a meeting join is allowed, sends the request through GroupApi.joinMeeting and
 * passes the answer back to a view. init fills the page from the passed params and the session's
 * display name. onInputChanged keeps the join button in step with the two fields. joinConference
 * runs its checks in order before it sends anything. The joining flag is shared with the request's
 * callback: it is set just before the request and cleared in both onSuccess and onFail, so only
 * one request runs at a time.
 */
package com.weldefen.vp.meeting.join;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.weldefen.data.account.AccountManager;
import com.weldefen.data.conference.ConferenceDataManager;
import com.weldefen.data.database.biz.pojo.ConferencePojo;
import com.weldefen.data.entity.GoJoinMeetingPageParams;
import com.weldefen.data.entity.LoginParams;
import com.weldefen.vp.login.PhoneNumberLoginActivity;

/**
 * Joins a meeting by its id (or invite id) under a nickname; an id the server does not know is
 * reported.
 */
public class JoinMeetingPresenter {

    public interface JoinMeetingView {
        void initSelectionAndSoftKeyBoard();

        void showConferenceId(String meetingId);

        void showNickName(String nickName);

        void showLoading(String loadingMsg);

        void doJoinConferenceFailed(String errorMsg);

        void setJoinConferenceButtonEnable(boolean enable);

        void doJoinConferenceSuccess();
    }

    private final JoinMeetingView view;
    /**
     * True from the moment a request is sent until either callback runs; while it is true,
     * joinConference returns at once.
     */
    private boolean joining;

    public JoinMeetingPresenter(JoinMeetingView view) {
        this.view = view;
    }

    public void init(GoJoinMeetingPageParams params) {
        if (view == null) {
            return;
        }
        if (params != null) {
            view.showConferenceId(params.getConferenceId());
        }
        view.showNickName(SessionConfig.getDisplayName(VanishApplication.getAppContext()));
        view.initSelectionAndSoftKeyBoard();
    }

    public void onInputChanged(String meetingId, String nickName) {
        if (view != null) {
            // The button is enabled only when both fields are non-empty; for example, an id of
            // "123" with an empty name keeps it off.
            view.setJoinConferenceButtonEnable(!TextUtils.isEmpty(meetingId) && !TextUtils.isEmpty(nickName));
        }
    }

    public void joinConference(final Context context, String meetingId, String nickName) {
        if (ClickUtils.isFastClick() || joining) {
            return;
        }
        if (TextUtils.isEmpty(meetingId) || TextUtils.isEmpty(nickName)) {
            return;
        }
        // The call ends here after the login page opens; nothing in this class resumes the join
        // once the user has logged in.
        if (!AccountManager.getInstance().isLoggedIn()) {
            PhoneNumberLoginActivity.start(context, new LoginParams(LoginParams.NOT_TO_ANY_PAGE));
            return;
        }
        if (ConferenceDataManager.getInstance().isInConference() || CallManager.getInstance().isInCall()) {
            ToastUtils.show(R.string.not_allowed_to_join_two_conference_calls_at_the_same_time);
            return;
        }
        // Set before the request, so a second tap during the call is stopped by the check at the
        // top.
        joining = true;
        if (view != null) {
            view.showLoading(context.getString(R.string.join_meeting_ing));
        }
        GroupApi.joinMeeting(meetingId, nickName, new ApiCallback<BaseEntity<ConferencePojo>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<ConferencePojo> entity) {
                joining = false;
                // A reply counts only when its status equals STATUS_SUCCESS and its payload has a
                // non-empty conference id. Any other reply, including a null entity, takes the
                // failure branch with the server's message, which may be null.
                ConferencePojo pojo = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS ? entity.getPayload() : null;
                if (pojo == null || TextUtils.isEmpty(pojo.getConfId())) {
                    String msg = entity == null ? null : entity.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    }
                    if (view != null) {
                        view.doJoinConferenceFailed(msg);
                    }
                    return;
                }
                // The view hears of success only after enterConference has returned.
                ConferenceDataManager.getInstance().enterConference(context, pojo, 0);
                if (view != null) {
                    view.doJoinConferenceSuccess();
                }
            }

            @Override
            public void onFail() {
                // A failure carries no server message, so the view gets null.
                super.onFail();
                joining = false;
                if (view != null) {
                    view.doJoinConferenceFailed(null);
                }
            }
        });
    }
}
