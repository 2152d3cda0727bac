package com.nordevan.pellaro.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.activity.LauncherActivity;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.retorfit.api.ApiUrls;

import java.io.File;

/**
 * Avatar addresses (server paths to full URLs, local files to file URLs), contact names for the
 * call screen, and two page jumps of the account flow.
 */
public class AvatarUrlUtil {

    /** Gets a contact's name on the main thread. */
    public interface ContactNameCallback {
        void onNameLoaded(String contactName);
    }

    /** A server path made absolute against the file server; full URLs stay as they are. */
    public static String getFullUrl(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return "";
        }
        if (avatar.startsWith("http://") || avatar.startsWith("https://") || avatar.startsWith("file://")) {
            return avatar;
        }
        String base = ApiUrls.toBaseUrl(ApiUrls.getFileServer());
        if (TextUtils.isEmpty(base)) {
            return avatar;
        }
        if (base.endsWith("/") && avatar.startsWith("/")) {
            return base + avatar.substring(1);
        }
        return base.endsWith("/") || avatar.startsWith("/") ? base + avatar : base + "/" + avatar;
    }

    public static String getAvatarUrl(String avatar) {
        return getFullUrl(avatar);
    }

    public static String toUrl(File file) {
        return file == null ? "" : "file://" + file.getAbsolutePath();
    }

    public static String toUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.startsWith("/") ? "file://" + path : getFullUrl(path);
    }

    /** The contact's shown name from the local contacts, else the code itself. */
    public static void loadContactName(final String code, final ContactNameCallback callback) {
        if (callback == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = null;
                User user = DatabaseManager.queryFirst(User.class, "code = ?", new String[]{code}, null);
                if (user != null) {
                    name = !TextUtils.isEmpty(user.getMemoName()) ? user.getMemoName() : user.getUsername();
                }
                final String result = TextUtils.isEmpty(name) ? code : name;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNameLoaded(result);
                    }
                });
            }
        }, "contact-name").start();
    }

    /** Opens the launcher with the page to jump to (e.g. "jump_page" = "migration_out"). */
    public static void openPage(Context context, Bundle params) {
        Intent intent = new Intent(context, LauncherActivity.class);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Logs the current user out locally and opens the login page for another account. */
    public static void switchAccount(Context context, Bundle params) {
        SessionConfig.clearSession();
        SessionConfig.setLoggedOut(true);
        UserManager.clearUser();
        Intent intent = new Intent(context, LoginActivity.class);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
    }
}
