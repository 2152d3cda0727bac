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

    public ConferenceDetailPresenter(ConferenceDetailView paramView) {
        super(paramView);
    }

    /**
     * A null pojo is logged and ignored. The state is read once and drives both the state label
     * and the join button, so the two always agree.
     */
    private void showConference(ConferencePojo paramConfPojo) {
        Logger.info(this.tag, "showConferencePojo");
        if (paramConfPojo == null) {
            Logger.error(this.tag, "showConferencePojo conferencePojo is null>error!");
            return;
        }
        int i = paramConfPojo.getConfState();
        handleConfState(i);
        String confName = paramConfPojo.getConfName();
        showConfName(confName);
        String confInviteId = paramConfPojo.getConfInviteId();
        showInviteId(confInviteId);
        String confSponsorName = paramConfPojo.getConfSponsorName();
        showSponsorName(confSponsorName);
        setConfStateVisibility(i);
    }

    /**
     * State 2 shows the in-progress label and state 3 the finished label. Any other value hides
     * the label.
     */
    void handleConfState(int paramInt) {
        if (paramInt == 2) {
            if (view != null) {
                ((ConferenceDetailView) view).showConfStateProcessing();
            }
        } else if (paramInt == 3) {
            if (view != null) {
                ((ConferenceDetailView) view).showConfStateOver();
            }
        } else if (view != null) {
            ((ConferenceDetailView) view).hideConfState();
        }
    }

    private void showInviteId(String paramString) {
        if (view != null) {
            ((ConferenceDetailView) view).showConfInviteId(paramString);
        }
    }

    /**
     * The join button shows only in state 2. Every other state uses GONE, so the button takes no
     * layout space.
     */
    void setConfStateVisibility(int paramInt) {
        if (view != null) {
            ((ConferenceDetailView) view).setJoinButtonVisible(paramInt == 2 ? View.VISIBLE : View.GONE);
        }
    }

    private void showConfName(String paramString) {
        if (view != null) {
            ((ConferenceDetailView) view).showConfName(paramString);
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

    private void showSponsorName(String paramString) {
        if (view != null) {
            ((ConferenceDetailView) view).showSponsorName(paramString);
        }
    }

    /**
     * Local data is shown first, so the page is filled before the state request answers.
     */
    public void bindConference(Context paramContext, ConferencePojo paramConfPojo) {
        showConference(paramConfPojo);
        requestConfState(paramContext, paramConfPojo);
    }

    public void copyInviteId(Context paramContext, String paramString) {
        Logger.info(this.tag, "copyConfInviteId confInviteId=" + paramString);
        // Repeated taps inside the ClickUtils window are dropped, so the copy and the toast happen
        // once.
        if (ClickUtils.isFastClick()) {
            return;
        }
        ClipboardUtils.copyText(paramContext, paramString);
        ToastUtil.showToastRes(R.string.copy_already);
    }

    public void shareConference(Context paramContext, String confName, String confInviteId) {
        Logger.info(this.tag, "shareConference confInviteId=" + confInviteId);
        // Repeated taps are dropped, so one tap opens one share.
        if (ClickUtils.isFastClick()) {
            return;
        }
        ShareHandler.share(paramContext, confName, confInviteId);
    }

    /**
     * An empty conference id is logged and ignored. Otherwise a progress message is shown and
     * joining goes on in JoinLoginCallback after the account check.
     */
    public void autoJoinMeeting(String paramString) {
        Logger.info(this.tag, "autoJoinMeeting conferenceId=" + paramString);
        if (TextUtils.isEmpty(paramString)) {
            Logger.error(this.tag, "autoJoinMeeting conferenceId is null>error!");
            return;
        }
        view.showMessage(getString(R.string.join_ing_meeting));
        AccountManager.checkAccount(view.getActivity(), new JoinLoginCallback(this, paramString));
    }

    /**
     * A null pojo is logged and ignored. The same conference id goes to both the request and the
     * callback.
     */
    public void requestConfState(Context paramContext, ConferencePojo paramConfPojo) {
        Logger.info(this.tag, "requestConfState");
        if (paramConfPojo == null) {
            Logger.error(this.tag, "requestConfState conferencePojo is null>error!");
            return;
        }
        String str = paramConfPojo.getConfId();
        ConferenceRequests.getConferenceStates(str, new ConfStateCallback(this, paramContext, false, true, str, paramConfPojo));
    }
}
