/*
 * Declares only the GroupCallback contract for group member requests. The private constructor
 * prevents instances, and the nested interface extends a callback type of the same simple name
 * from the callback package.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.database.dao.domain.User;

import java.util.List;

/**
 * 群相关请求的回调类型.
 */
public class GroupPresenter {

    private GroupPresenter() {
    }

    /**
     * 群成员请求的结果（也作为消息发送的回调交给BurnMsgPresenter）.
     */
    public interface GroupCallback extends com.nordevan.pellaro.presenter.callback.GroupCallback {
        /**
         * @param array         找到的成员
         * @param notExistCodes 不存在的成员code
         */
        void onSuccess(List<User> array, List<String> notExistCodes);

        void onFailure(int responseCode);
    }
}
