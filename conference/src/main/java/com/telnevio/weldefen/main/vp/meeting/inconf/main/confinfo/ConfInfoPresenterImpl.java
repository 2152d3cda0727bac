/*
 * Reads the current conference from the MediaSessionManager singleton and pushes its fields to a
 * ConfInfoView. It also copies either the invite code or the invite link built from that code to
 * the clipboard. loadConfInfo runs all five display steps in one pass, while the host name and
 * avatar steps can also run alone. Each display method checks isViewAttached before touching the
 * view, while the copy methods need only a Context.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.confinfo;

import android.content.Context;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.ClipboardUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.participant.update.ParticipantUpdateStrategy;
import com.telnevio.weldefen.main.handler.ShareHandler;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.util.ToastUtil;

/**
 * @Desc 会议信息页面Presenter
 */

public class ConfInfoPresenterImpl extends BasePresenter<ConfInfoView> implements ConfInfoPresenter {

    public ConfInfoPresenterImpl(ConfInfoView view) {
        super(view);
    }

    /**
     * Copies the raw invite code and then shows a success toast; no result is checked, so the
     * toast appears whatever the clipboard call did.
     */
    public void copyInviteId(Context context) {
        String confInviteId = MediaSessionManager.getInstance().getConference().getConfInviteId();

        Logger.debug(tag, "copyConfInviteId confInviteId=" + confInviteId);

        ClipboardUtils.copyText(context, confInviteId);

        ToastUtil.showToastRes(R.string.copy_successfully);
    }

    /**
     * Works like copyInviteId, but the copied text is the URL that ShareHandler builds from the
     * invite code.
     */
    public void copyInviteLink(Context context) {
        Logger.debug(tag, "copyConfInviteLink");

        String confInviteId = MediaSessionManager.getInstance().getConference().getConfInviteId();
        String inviteLink = ShareHandler.getInviteUrl(confInviteId);
        Logger.debug(tag, "copyConfInviteLink inviteLink=" + inviteLink);

        ClipboardUtils.copyText(context, inviteLink);

        ToastUtil.showToastRes(R.string.copy_successfully);
    }

    /**
     * 初始化主持人头像
     */
    public void initHostAvatar() {
        // Looks up the host among the session's in-memory participants by the conference host
        // code; if no participant is found, an error is logged and the current avatar is left as
        // it is.
        if (isViewAttached()) {
            ParticipantPojo participant = null;
            ParticipantUpdateStrategy session = MediaSessionManager.getInstance().getSession();
            participant = session.getParticipantFromMemory(MediaSessionManager.getInstance().getConference().getConfHostCode());
            if (participant == null) {
                Logger.error(tag, "initConfHostAvatar() pojo is null>error!");
                return;
            }
            view.showHostAvatar(participant.getAvatar());
        }
    }

    /**
     * 展示会议主持人名称
     */
    public void loadHostName() {
        if (isViewAttached()) {
            view.showHostName(MediaSessionManager.getInstance().getConference().getConfHostName());
        }
    }

    /**
     * 展示会议邀请码
     */
    public void loadInviteId() {
        if (isViewAttached()) {
            view.showInviteId(MediaSessionManager.getInstance().getConference().getConfInviteId());
        }
    }

    /**
     * 展示会议链接
     */
    public void loadInviteLink() {
        // The URL is built before the attached check, so it is computed even when there is no view
        // to show it.
        String inviteUrl = ShareHandler.getInviteUrl(MediaSessionManager.getInstance().getConference().getConfInviteId());

        if (isViewAttached()) {
            view.showInviteLink(inviteUrl);
        }
    }

    /**
     * 展示会议名称
     */
    public void loadConfName() {
        if (isViewAttached()) {
            view.showConfName(MediaSessionManager.getInstance().getConference().getConfName());
        }
    }

    /**
     * The steps run in this order: name, invite code, host name, host avatar, link. Each step
     * checks the view on its own, so a detached view turns every step into a no-op.
     */
    public void loadConfInfo() {
        loadConfName();     // 加载会议名称
        loadInviteId();     // 加载会议邀请码
        loadHostName();     // 加载会议主持人名称
        initHostAvatar();   // 初始化主持人头像
        loadInviteLink();   // 加载会议链接
    }

}
