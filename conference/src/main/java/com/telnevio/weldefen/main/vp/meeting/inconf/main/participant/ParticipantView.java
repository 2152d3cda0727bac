package com.telnevio.weldefen.main.vp.meeting.inconf.main.participant;

import com.telnevio.core.base.BaseView;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.List;

/**
 * @Desc Participant页面View接口（视图更新、渲染）
 */

public interface ParticipantView extends BaseView {

    /**
     * 显示当前选中的参与人信息
     *
     * @param pojo 选中的参与人
     */
    void showSelectedParticipant(ParticipantPojo pojo);

    /**
     * 显示参与人列表
     *
     * @param participantList 参与人列表
     */
    void showParticipantList(List<ParticipantPojo> participantList);

    /**
     * 显示参与人id列表
     */
    void showParticipantIds(List<String> ids, int type);

    /**
     * 显示举手列表
     *
     * @param applyList      举手人列表
     */
    void showHandupList(boolean isHost, List<ParticipantPojo> applyList);

}
