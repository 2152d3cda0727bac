package com.telnevio.weldefen.main.vp.home.logged;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;

class ConferenceItemClickListener implements ConferenceListAdapter.ConferenceActionListener {

    final LoggedHomeFragment fragment;

    ConferenceItemClickListener(LoggedHomeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Passes the conference on without a null check.
     */
    @Override
    public void onConferenceClick(ConferencePojo pojo) {
        Logger.info(fragment.tag, "ConferenceListGroupAdapter onItemClick");
        fragment.getPresenter().gotoConferenceDetail(fragment.getActivity(), pojo);
    }

    /**
     * A null conference is logged and ignored. Otherwise its invite id goes to joinConference with
     * null as the second argument.
     */
    @Override
    public void onJoinClick(ConferencePojo pojo) {
        Logger.info(fragment.tag, "ConferenceListGroupAdapter onClickJoinConferenceButton");
        if (pojo == null) {
            Logger.error(fragment.tag, "ConferenceListGroupAdapter conferencePojo is null>error!");
            return;
        }
        fragment.releasePresenters().autoJoinMeeting(pojo.getConfInviteId(), null);
    }
}
