package com.weldefen.vp.home;

import android.app.Activity;
import android.text.TextUtils;

import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.weldefen.data.account.AccountManager;
import com.weldefen.data.entity.GoHomePageParams;
import com.weldefen.data.entity.GoJoinMeetingPageParams;
import com.weldefen.data.entity.LoginParams;
import com.weldefen.vp.login.PhoneNumberLoginActivity;
import com.weldefen.vp.meeting.create.CreateMeetingActivity;
import com.weldefen.vp.meeting.join.JoinMeetingActivity;
import com.weldefen.vp.setting.general.GeneralSettingActivity;

/**
 * Actions of the meeting home: the launch action (join a meeting named by a link), join,
 * create (phone login first when not logged in) and the settings page.
 */
public class HomePresenter {

    private static final String TAG = "HomePresenter";

    /** What the presenter needs from its page. */
    public interface ViewCallback {
        Activity getActivity();

        void showProgress(String title);

        void dismissProgress();
    }

    private final ViewCallback view;

    public HomePresenter(ViewCallback view) {
        this.view = view;
    }

    /** Runs the action the home page was opened with. */
    public void init(GoHomePageParams params) {
        if (params == null) {
            LogUtils.w(TAG, "init: no params");
            return;
        }
        int action = params.getAction();
        if (action == GoHomePageParams.ACTION_JOIN_MEETING) {
            String conferenceId = params.getConferenceId();
            if (TextUtils.isEmpty(conferenceId)) {
                LogUtils.e(TAG, "init: join action without conference id");
                return;
            }
            Activity activity = view == null ? null : view.getActivity();
            if (activity != null) {
                openJoinMeetingPage(activity, conferenceId);
            }
        } else if (action != GoHomePageParams.ACTION_NONE) {
            LogUtils.e(TAG, "init: action not supported " + action);
        }
    }

    private void openJoinMeetingPage(Activity activity, String conferenceId) {
        GoJoinMeetingPageParams pageParams = new GoJoinMeetingPageParams();
        pageParams.setConferenceId(conferenceId);
        JoinMeetingActivity.start(activity, pageParams, true);
    }

    public void joinMeeting(Activity activity) {
        if (activity == null || ClickUtils.isFastClick()) {
            return;
        }
        LogUtils.info(TAG, "joinMeeting");
        openJoinMeetingPage(activity, null);
    }

    /** Creating a meeting needs a phone login; after it the login page goes on to create. */
    public void createMeeting(Activity activity) {
        if (activity == null || ClickUtils.isFastClick()) {
            return;
        }
        AccountManager account = AccountManager.getInstance();
        if (!(account.isPhoneLogin() && account.isLoggedIn())) {
            LogUtils.info(TAG, "createMeeting: not logged in, phone login first");
            PhoneNumberLoginActivity.start(activity, new LoginParams(LoginParams.TO_CREATE_MEETING_PAGE));
        } else {
            CreateMeetingActivity.start(activity);
        }
    }

    public void openSettings(Activity activity) {
        if (activity == null || ClickUtils.isFastClick()) {
            return;
        }
        GeneralSettingActivity.start(activity);
    }
}
