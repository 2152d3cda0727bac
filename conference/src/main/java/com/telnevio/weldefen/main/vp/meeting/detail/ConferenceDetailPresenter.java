package com.telnevio.weldefen.main.vp.meeting.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.ClickUtils;
import com.telnevio.core.utils.ClipboardUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountManager;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.handler.ShareHandler;
import com.telnevio.weldefen.main.net.api.conference.ConferenceRequests;
import com.telnevio.weldefen.main.util.ToastUtil;
import com.telnevio.weldefen.main.vp.meeting.join.JoinMeetingPresenter;

/**
 * Presenter for the conference detail page. It shows a ConferencePojo, then asks the server for
 * the conference state. Every view call checks the view for null first, because the view can be
 * absent.
 */
public class ConferenceDetailPresenter extends BasePresenter<ConferenceDetailView> implements ConferenceDetailPresenterContract {

    private JoinMeetingPresenter joinPresenter;

    public ConferenceDetailPresenter(ConferenceDetailView view) {
        super(view);
    }

    /**
     * A null pojo is logged and ignored. The state is read once and drives both the state label
     * and the join button, so the two always agree.
     */
    private void showConference(ConferencePojo conferencePojo) {
        Logger.info(this.tag, "showConferencePojo");
        if (conferencePojo == null) {
            Logger.error(this.tag, "showConferencePojo conferencePojo is null>error!");
            return;
        }
        int confState = conferencePojo.getConfState();
        handleConfState(confState);
        String confName = conferencePojo.getConfName();
        showConfName(confName);
        String confInviteId = conferencePojo.getConfInviteId();
        showInviteId(confInviteId);
        String confSponsorName = conferencePojo.getConfSponsorName();
        showSponsorName(confSponsorName);
        setConfStateVisibility(confState);
    }

    /**
     * State 2 shows the in-progress label and state 3 the finished label. Any other value hides
     * the label.
     */
    void handleConfState(int confState) {
        if (confState == ConferencePojo.CONF_STATE_PROCESSING) {
            if (view != null) {
                view.showConfStateProcessing();
            }
        } else if (confState == ConferencePojo.CONF_STATE_OVER) {
            if (view != null) {
                view.showConfStateOver();
            }
        } else if (view != null) {
            view.hideConfState();
        }
    }

    private void showInviteId(String confInviteId) {
        if (view != null) {
            view.showConfInviteId(confInviteId);
        }
    }

    /**
     * The join button shows only in state 2. Every other state uses GONE, so the button takes no
     * layout space.
     */
    void setConfStateVisibility(int confState) {
        if (view != null) {
            view.setJoinButtonVisible(confState == ConferencePojo.CONF_STATE_PROCESSING ? View.VISIBLE : View.GONE);
        }
    }

    private void showConfName(String confName) {
        if (view != null) {
            view.showConfName(confName);
        }
    }

    /**
     * Created on first use and reused after that. The callback holds this presenter.
     */
    final JoinMeetingPresenter getJoinPresenter() {
        if (this.joinPresenter == null) {
            this.joinPresenter = new JoinMeetingPresenter(new JoinConferenceCallback(this));
        }
        return joinPresenter;
    }

    private void showSponsorName(String sponsorName) {
        if (view != null) {
            view.showSponsorName(sponsorName);
        }
    }

    /**
     * Local data is shown first, so the page is filled before the state request answers.
     */
    public void bindConference(Context context, ConferencePojo conferencePojo) {
        showConference(conferencePojo);
        requestConfState(context, conferencePojo);
    }

    public void copyInviteId(Context context, String confInviteId) {
        Logger.info(this.tag, "copyConfInviteId confInviteId=" + confInviteId);
        // Repeated taps inside the ClickUtils window are dropped, so the copy and the toast happen
        // once.
        if (ClickUtils.isFastClick()) {
            return;
        }
        ClipboardUtils.copyText(context, confInviteId);
        ToastUtil.showToastRes(R.string.copy_already);
    }

    public void shareConference(Context context, String confName, String confInviteId) {
        Logger.info(this.tag, "shareConference confInviteId=" + confInviteId);
        // Repeated taps are dropped, so one tap opens one share.
        if (ClickUtils.isFastClick()) {
            return;
        }
        ShareHandler.share(context, confName, confInviteId);
    }

    /**
     * An empty conference id is logged and ignored. Otherwise a progress message is shown and
     * joining goes on in JoinLoginCallback after the account check.
     */
    public void autoJoinMeeting(String conferenceId) {
        Logger.info(this.tag, "autoJoinMeeting conferenceId=" + conferenceId);
        if (TextUtils.isEmpty(conferenceId)) {
            Logger.error(this.tag, "autoJoinMeeting conferenceId is null>error!");
            return;
        }
        view.showMessage(getString(R.string.join_ing_meeting));
        AccountManager.checkAccount(view.getActivity(), new JoinLoginCallback(this, conferenceId));
    }

    /**
     * A null pojo is logged and ignored. The same conference id goes to both the request and the
     * callback.
     */
    public void requestConfState(Context context, ConferencePojo conferencePojo) {
        Logger.info(this.tag, "requestConfState");
        if (conferencePojo == null) {
            Logger.error(this.tag, "requestConfState conferencePojo is null>error!");
            return;
        }
        String confId = conferencePojo.getConfId();
        ConferenceRequests.getConferenceStates(confId, new ConfStateCallback(this, context, false, true, confId, conferencePojo));
    }
}
