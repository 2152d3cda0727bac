package com.telnevio.weldefen.main.vp.meeting.inconf.main.confinfo;

import com.telnevio.core.base.BaseView;

/**
 * @Desc 会议信息页面View接口（视图更新、渲染）
 */

public interface ConfInfoView extends BaseView {
    // 更新会议主持人名
    void showHostName(String hostName);

    // 更新会议邀请码
    void showInviteId(String inviteId);

    // 更新会议主题
    void showConfName(String confName);

    // 更新会议发起者头像
    void showHostAvatar(String avatarKey);

    // 更新会议链接
    void showInviteLink(String inviteLink);
}
