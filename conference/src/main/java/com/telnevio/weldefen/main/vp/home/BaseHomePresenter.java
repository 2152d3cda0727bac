/*
 * Handles the home page's actions: create meeting, the join button, settings, and auto-join
 * requested by home page params. Auto-join runs onHomePageParams, then checkAction, then
 * autoJoinMeeting, then AccountManager.checkAccount with an AutoJoinLoginCallback, whose success
 * calls joinConference on the shared join presenter. Both join paths open a loading dialog before
 * the account check, and their login callbacks or JoinConferenceCallback close it.
 */
package com.telnevio.weldefen.main.vp.home;

import android.content.Context;
import android.text.TextUtils;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.handler.OnFrontBackManager;
import com.telnevio.weldefen.main.data.account.AccountManager;
import com.telnevio.weldefen.main.data.domain.GoHomePageParams;
import com.telnevio.weldefen.main.data.domain.GoJoinMeetingPageParams;
import com.telnevio.weldefen.main.vp.meeting.join.JoinMeetingActivity;
import com.telnevio.weldefen.main.vp.meeting.join.JoinMeetingPresenter;

/**
 * 首页Presenter基类
 */
public class BaseHomePresenter extends BasePresenter<HomeView> implements HomePresenterContract {

    /**
     * Created on first use by getJoinPresenter(); all auto-joins share it.
     */
    private JoinMeetingPresenter joinPresenter;

    public BaseHomePresenter(HomeView view) {
        super(view);
    }

    /**
     * The params carry only the conference id, which may be null as it is from the join button
     * path; switchFlag is passed to the activity unchanged.
     */
    void openJoinMeetingPage(Context context, String conferenceId, boolean switchFlag) {
        Logger.info("BaseHomePresenter", "gotoJoinMettingPage");
        GoJoinMeetingPageParams joinMeetingPageParams = new GoJoinMeetingPageParams();
        joinMeetingPageParams.setConferenceId(conferenceId);
        JoinMeetingActivity.start(context, joinMeetingPageParams, switchFlag);
    }

    /**
     * The JoinConferenceCallback wraps this presenter, so every join started through the returned
     * presenter reports back to this home presenter and its view.
     */
    final JoinMeetingPresenter getJoinPresenter() {
        if (joinPresenter == null) {
            joinPresenter = new JoinMeetingPresenter(new JoinConferenceCallback(this));
        }
        return joinPresenter;
    }

    /**
     * 点击创建会议
     */
    public void createMeeting(Context context) {
        Logger.info("BaseHomePresenter", "clickCreateMettingButton");
        // The handler opens the phone login page when no account is logged in, and otherwise the
        // create meeting page.
        HomeLogicHandler.getInstance().createMeeting(context, view);
    }

    /**
     * 根据行为做出响应动作，目前仅支持自动入会，其他行为不做处理
     *
     */
    public void checkAction(GoHomePageParams goHomePageParams) {
        Logger.info("BaseHomePresenter", "checkAction");
        // A null params object only logs, so no dialog opens and nothing needs closing.
        if (null == goHomePageParams) {
            Logger.warn("BaseHomePresenter", "checkAction goHomePageParams is null>warn!");
            return;
        }

        int action = goHomePageParams.getAction();
        // ACTION_NONE and unknown actions change no UI and differ only in log level.
        if (GoHomePageParams.ACTION_NONE == action) {
            Logger.info("BaseHomePresenter", "checkAction do nothing!");
        } else if (GoHomePageParams.ACTION_JOIN_MEETING == action) { //自动入会
            String conferenceId = goHomePageParams.getConferenceId();
            String userName = goHomePageParams.getUserName();
            autoJoinMeeting(conferenceId, userName);
        } else {
            Logger.error("BaseHomePresenter", "checkAction not support action = " + action);
        }
    }

    public void autoJoinMeeting(String conferenceId, String userName) {
        Logger.info("BaseHomePresenter", "autoJoinMeeting conferenceId=" + conferenceId + ",userName=" + userName);
        // An empty id returns before the loading dialog opens, so nothing is left to dismiss.
        if (TextUtils.isEmpty(conferenceId)) {
            Logger.error("BaseHomePresenter", "autoJoinMeeting conferenceId is null>error!");
            return;
        }
        // Closed by AutoJoinLoginCallback on failure or by JoinConferenceCallback once the join
        // finishes.
        view.showMessage(getString(R.string.join_ing_meeting));
        // The callback holds the id and user name so that they reach joinConference after the
        // login check.
        AccountManager.checkAccount(view.getActivity(), new AutoJoinLoginCallback(this, conferenceId, userName));
    }

    //点击加入会议
    public void joinMeeting(Context context) {
        Logger.info("BaseHomePresenter", "clickJoinMeetingButton");
        // Only the dialog depends on the view; the account check still runs when it is null.
        if (view != null) {
            // An empty text still opens the loading dialog; JoinMeetingLoginCallback closes it.
            view.showMessage("");
        }
        AccountManager.checkAccount(context, new JoinMeetingLoginCallback(this, context));
    }

    /**
     * Runs the requested action before the update check; both the first view setup and every
     * refresh come through here.
     */
    public void onHomePageParams(GoHomePageParams goHomePageParams) {
        checkAction(goHomePageParams);
        // Runs even for null or unsupported params, because checkAction returns normally in those
        // cases.
        OnFrontBackManager.checkUpdate();
    }

    public void onTitleBackClick(Context context) {
        Logger.info("BaseHomePresenter", "clickTitleBarLeftButton");
        HomeLogicHandler.getInstance().openGeneralSettings(context, this.view);
    }

}
