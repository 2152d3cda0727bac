package com.telnevio.weldefen.main.data.account;

import android.content.Context;
import android.text.TextUtils;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.event.LogoutEvent;
import com.telnevio.weldefen.main.db.DbManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.module.net.api.account.AccountRequest;
import com.telnevio.weldefen.main.util.DeviceUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 该类处理账号登录、登出的逻辑
 */
public class AccountManager {

    public static boolean checkingAccount = false;

    /**
     * 退出登录:
     * 已在会议中,关闭会议并发送登出事件
     * 重置本地账号
     * 关闭数据库
     */
    public static void logout() {
        // The room is closed and the logout event posted only when a room client exists; the reset
        // and database close always run.
        if (ZendaNexFacade.getRoomClient() != null) {
            ZendaNexFacade.getRoomClient().close();
            EventBus.getDefault().post(new LogoutEvent());
        }
        AccountMemory.getInstance().reset();

        DbManager.getInstance().close();
    }

    /**
     * 未登录时以游客身份登录,已登录则直接回调成功
     * @param context
     * @param loginCallback
     */
    public static void checkAccount(final Context context, final LoginCallback loginCallback) {
        Logger.debug("AccountManager", "checkAccount");

        // Visitor and full account logins both count as logged in; any other state starts a
        // visitor login.
        if (!AccountMemory.getInstance().isLoggedIn()) {
            // The stored uuid is reused so the same visitor identity is kept; a new one is made
            // only when none exists.
            String uuid = AccountMemory.getInstance().getUuid();
            if (TextUtils.isEmpty(uuid)) {
                Logger.warn("AccountManager", "checkAccount currentUsingUUID is null>warn!");
                uuid = createVisitorUuid();
            }

            visitorsToLogin(context, uuid, loginCallback);
        }
        else {
            Logger.debug("AccountManager", "checkAccount account is logined>warn!");
            if (loginCallback != null)
                loginCallback.onSuccess();
        }
    }

    /**
     * 登录一个游客用户
     */
    private static void visitorsToLogin(Context context, String uuid, LoginCallback loginCallback) {
        Logger.debug("AccountManager", "visitorsToLogin uuid=" + uuid);
        if (TextUtils.isEmpty(uuid)) {
            Logger.error("AccountManager", "visitorsToLogin uuid is null>error!");
            if (loginCallback != null)
                loginCallback.onFailure("uuid is null");
            return;
        }
        // The uuid is sent as both the login name and the password.
        AccountRequest.loginAsVisitor(uuid, uuid,
                new AccountLoginCallback(context, false, true, loginCallback, uuid));
    }

    private static String createVisitorUuid() {
        String uuid = DeviceUtil.generateRandomId();
        // Saved at once, so the uuid is kept even if the login that follows fails.
        AccountMemory.getInstance().updateUuid(uuid, true);
        return uuid;
    }

    /**
     * 回调
     */
    public interface LoginCallback {

        /**
         * 登录成功
         */
        void onSuccess();

        /**
         * 错误信息
         * @param what
         */
        void onFailure(String what);
    }
}
