/*
 * Creates a conference group on the server from the chosen member codes and saves the returned
 * group locally. createGroup drops empty and repeated codes, keeping their first order, and names
 * the group after the first few members other than the user. It sends one request with group type
 * 2 and the codes joined by commas. A returned group is saved through GroupBiz before
 * onGroupCreated; every failure goes to onGroupCreateFailed.
 */
package com.nordevan.pellaro.presenter.group;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupBiz;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.impl.LocalDataDao;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用选中的成员创建一个会议群（群类型 2），成功后保存到本地.
 */
public class GroupCreatePresenter {

    /** 会议群. */
    private static final int GROUP_TYPE_CONFERENCE = 2;
    /** 群名最多取几个成员的名字. */
    private static final int NAME_MEMBER_COUNT = 3;

    /**
     * Null is allowed; all answers are then dropped.
     */
    private GroupCreateCallback callback;

    public interface GroupCreateCallback {
        void onGroupCreated(Group group);

        void onGroupCreateFailed(String msg);
    }

    public GroupCreatePresenter(GroupCreateCallback callback) {
        this.callback = callback;
    }

    /**
     * @param memberCodes 成员的用户 code（可含自己，服务器会把创建者加入）
     */
    public void createGroup(Context context, List<String> memberCodes) {
        final List<String> codes = new ArrayList<>();
        String self = AppConfig.getUserId(context);
        if (memberCodes != null) {
            for (String code : memberCodes) {
                // Keeps the first copy of each code, so [a, b, a, ""] becomes [a, b]; the user's
                // own code stays in the list.
                if (!TextUtils.isEmpty(code) && !codes.contains(code)) {
                    codes.add(code);
                }
            }
        }
        if (codes.isEmpty()) {
            // Nothing usable was picked, so no request is sent and the failure message is "".
            failed("");
            return;
        }
        String groupName = buildName(codes, self);
        GroupApi.createGroup(groupName, GROUP_TYPE_CONFERENCE, 0, 0, TextUtils.join(",", codes), "0", "0", "default", 0,
                null, "", "0", new ApiCallback<BaseEntity<Group>>(context, true, false) {
                    @Override
                    public void onSuccess(BaseEntity<Group> entity) {
                        // The parent handler runs first, before this method's own checks.
                        super.onSuccess(entity);
                        Group group = entity == null ? null : entity.getPayload();
                        // A missing body, a status other than STATUS_SUCCESS or an empty payload
                        // is a failure; the message is the server's when there is a body,
                        // otherwise "".
                        if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS || group == null) {
                            failed(entity == null ? "" : entity.getMsg());
                            return;
                        }
                        // The group is stored before the screen hears of it, so a screen that
                        // opens the group can find it locally.
                        DatabaseManager.getBiz(GroupBiz.class).save(group);
                        if (callback != null) {
                            callback.onGroupCreated(group);
                        }
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        failed("");
                    }
                });
    }

    /** 群名：前几个成员的名字，用顿号隔开. */
    private String buildName(List<String> codes, String self) {
        // For codes [self, u1, u2, u3, u4], the user is skipped and only u1, u2 and u3 are named,
        // as "A、B、C". If the user is the only member, the name is "".
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String code : codes) {
            if (code.equals(self)) {
                continue;
            }
            User user = null;
            try {
                // A failed lookup is treated like a user not found.
                user = DatabaseManager.getDao(LocalDataDao.class).getUserByCode(code);
            } catch (Exception ignored) {
            }
            if (user == null) {
                // not a friend: the name the member was picked by
                user = GroupSelectState.getSelectedMap().get(code);
            }
            // The shown name is used when it is non-empty; otherwise the code itself stands in, so
            // every counted member adds some text.
            String name = user != null ? user.getShowName() : null;
            if (TextUtils.isEmpty(name)) {
                name = code;
            }
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(name);
            // Counts names actually added, so skipping the user does not use up one of the three
            // places.
            if (++n >= NAME_MEMBER_COUNT) {
                break;
            }
        }
        return sb.toString();
    }

    private void failed(String msg) {
        if (callback != null) {
            callback.onGroupCreateFailed(msg);
        }
    }
}
