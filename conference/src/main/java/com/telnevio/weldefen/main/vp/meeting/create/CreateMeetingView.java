/*
 * Callbacks through which the create-meeting presenter reports creation results and fills in the
 * nickname and personal id.
 */
package com.telnevio.weldefen.main.vp.meeting.create;

import com.telnevio.core.base.BaseView;

public interface CreateMeetingView extends BaseView {

    void onCreateSuccess();

    void onCreateFailed(String msg);

    void setNickName(String nickName);

    void showUserConfId(String userConfId);

}
