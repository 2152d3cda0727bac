package com.telnevio.weldefen.main.vp.meeting.inconf.handup;

import com.telnevio.core.base.BaseView;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.List;

/**
 * Calls the presenter makes into the raised-hand list page.
 */
public interface HandUpView extends BaseView {

    void removeHandUp(ParticipantPojo pojo);

    void showHandUpList(List<ParticipantPojo> pojoList);

    void removeAllHandUps(List<ParticipantPojo> pojoList);
}
