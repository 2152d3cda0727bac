/*
 * Handles the server reply to a conference rejoin request. onSuccess copies the local personal
 * mute and video settings into the returned conference data, rebuilds the session's conference
 * params from that data and the existing params, and reports the join as successful. onComplete
 * also reports success when the reply is null or has status 300; any other reply posts a CallEvent
 * on the default EventBus.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.content.Context;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.event.payload.CallEvent;
import com.telnevio.weldefen.main.logic.converter.ConfParamsConverter;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.session.NotLoginCallback;

import org.greenrobot.eventbus.EventBus;

class RejoinCallback extends NotLoginCallback<BaseEntity<ConferencePojo>> {

	final InConfPresenter presenter;

	RejoinCallback(InConfPresenter presenter, Context context, boolean showMessage, boolean silent) {
		super(context, showMessage, silent);
		this.presenter = presenter;
	}

	@Override
	public void onComplete(BaseEntity<ConferencePojo> httpRlt) {
		super.onComplete(httpRlt);
		// A null reply is handled the same way as status 300.
		if (httpRlt == null || httpRlt.getStatus() == 300) {
			presenter.dealJoinConfSuccess();
		} else {
			EventBus.getDefault().post(new CallEvent());
		}
	}

	@Override
	public void onSuccess(BaseEntity<ConferencePojo> conferencePojoBaseEntity) {
		super.onSuccess(conferencePojoBaseEntity);
		// A null entity or payload is logged and returns without calling dealJoinConfSuccess, so
		// the params stay unchanged.
		if (conferencePojoBaseEntity == null) {
			Logger.error(
					presenter.tag,
					"dealRejoinSuccess onSuccess conferencePojoBaseEntity is null>error!");
			return;
		}
		ConferencePojo conferencePojo = conferencePojoBaseEntity.getPayload();
		if (conferencePojo == null) {
			Logger.error(
					presenter.tag,
					"dealRejoinSuccess onSuccess conferencePojo is null>error!");
			return;
		}

		// 重新加入会议，需要保存Mute相关字段信息到confPojo中，字段名为personalConfMute
		int personalConfMute =
				MediaSessionManager.getInstance().getConference().getPersonalConfMute();
		int personalVideoEnable =
				MediaSessionManager.getInstance().getConference().getPersonalVideoEnable();
		Logger.info(
				presenter.tag, "dealRejoinSuccess personalConfMute="
				+ personalConfMute + ",personalVideoEnable=" + personalVideoEnable);
		// These values are set before buildGoConfPageParams runs, so the rebuilt params carry the
		// local mute and video values rather than what the reply held.
		conferencePojo.setPersonalConfMute(personalConfMute);
		conferencePojo.setPersonalVideoEnable(personalVideoEnable);
		MediaSessionManager.getInstance().getConference().setParams(
				ConfParamsConverter.buildGoConfPageParams(
						conferencePojo, MediaSessionManager.getInstance().getConference().getParams()));
		presenter.dealJoinConfSuccess();
	}
}
