package com.telnevio.weldefen.main.vp.meeting.inconf.handup;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.TextJoinUtils;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.a.a.cmdmsg.CmdMsgSenderManager;
import com.telnevio.weldefen.main.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends raised-hand replies for the current conference. A row is removed from the list only after
 * its send returns without throwing.
 */
public class HandUpPresenter extends BasePresenter<HandUpView> implements HandUpPresenterContract {

    public HandUpPresenter(HandUpView view) {
        super(view);
    }

    public void agreeHandUp(ParticipantPojo pojo) {
        Logger.info(tag, "dealAgree");
        if (pojo == null) {
            Logger.error(tag, "dealAgree pojo is null>error!");
            return;
        }

        // The hand is cleared on the pojo before the send, so it stays cleared even if the send
        // throws.
        pojo.setHandUp(0);
        String conferenceId = MediaSessionManager.getInstance().getConference().getConfId();
        String obj = pojo.getCode();
        // The one-element list joined with commas gives just this participant's code.
        ArrayList arrayList = new ArrayList();
        arrayList.add(obj);

        // Any exception from the send is logged, and the row stays in the list.
        try {
            CmdMsgSenderManager.getInstance().getRoomMsgSender(conferenceId)
                    .sendHandUp(2, 1, TextJoinUtils.join(arrayList, ","));
            if (isViewAttached()) {
                view.removeHandUp(pojo);
            }
        } catch (Exception e) {
            Logger.error(tag, "dealAgree e=" + ExceptionUtils.getStackTrace(e));
        }

    }

    public void refuseAll(List<ParticipantPojo> pojoList) {
        Logger.info(tag, "dealRefuseAll");

        // A null or empty list is logged and ignored. The command carries no codes; the list only
        // decides which rows are removed afterwards.
        if (!CollectionUtil.isListNotEmpty(pojoList)) {
            Logger.error(tag, "dealRefuseAll pojoList is null>error!");
            return;
        }

        String conferenceId = MediaSessionManager.getInstance().getConference().getConfId();

        try {
            CmdMsgSenderManager.getInstance().getRoomMsgSender(conferenceId)
                    .sendHandUp(3, 0, null);
            ToastUtil.showToastRes(R.string.rejected_all);
            if (isViewAttached()) {
                view.removeAllHandUps(pojoList);
            }
        } catch (Exception e) {
            Logger.error(tag, "dealRefuseAll e=" + ExceptionUtils.getStackTrace(e));
        }

    }

    public void refuseHandUp(ParticipantPojo pojo) {
        Logger.info(tag, "dealRefuse");
        if (pojo == null) {
            Logger.error(tag, "dealAgree pojo is null>error!");
            return;
        }
        // Same steps as agreeHandUp, plus a toast after a send that returns without throwing.
        pojo.setHandUp(0);
        String conferenceId = MediaSessionManager.getInstance().getConference().getConfId();
        String obj = pojo.getCode();
        ArrayList arrayList = new ArrayList();
        arrayList.add(obj);

        try {
            CmdMsgSenderManager.getInstance().getRoomMsgSender(conferenceId)
                    .sendHandUp(3, 1, TextJoinUtils.join(arrayList, ","));
            ToastUtil.showToastRes(R.string.rejected);
            if (isViewAttached()) {
                view.removeHandUp(pojo);
            }
        } catch (Exception e) {
            Logger.error(tag, "dealRefuse e=" + ExceptionUtils.getStackTrace(e));
        }

    }

    /**
     * Reads the hands from the in-memory session.
     */
    public void loadHandUpListFromMemory() {
        Logger.info(tag, "getApplyHandupPojoListFromMemory");
        List<ParticipantPojo> handUpPojos =
                MediaSessionManager.getInstance().getSession().getApplyHandupListFromMemory();
        if (isViewAttached()) {
            view.showHandUpList(handUpPojos);
        }
    }

    public void onStartLoad() {
        Logger.info(tag, "onStart");
        loadHandUpListFromMemory();
    }
}
