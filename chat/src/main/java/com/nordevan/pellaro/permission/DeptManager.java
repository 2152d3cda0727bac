package com.nordevan.pellaro.permission;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.retorfit.entity.Self;

/**
 * The user's feature permissions given by his organisation (Self.permission, a mask where a set
 * bit switches a feature off): mail, calendar, workbench apps, banner ads.
 */
public class DeptManager {

    public static final int FLAG_NO_MAIL = 1;
    public static final int FLAG_NO_CALENDAR = 1 << 1;
    public static final int FLAG_NO_APPS = 1 << 2;
    public static final int FLAG_NO_ADV = 1 << 3;

    private static final DeptManager INSTANCE = new DeptManager();

    private volatile int permission;

    public static DeptManager getInstance() {
        return INSTANCE;
    }

    protected DeptManager() {
        permission = SessionConfig.getPermission(VanishApplication.getAppContext());
    }

    /** Takes the permissions of the latest user data (kept fresh by the data sync). */
    public void syncPermissions() {
        Self self = UserManager.getInstance().getSelf();
        Context c = VanishApplication.getAppContext();
        permission = self != null ? self.getPermission() : SessionConfig.getPermission(c);
    }

    private boolean allowed(int flag) {
        return (permission & flag) == 0;
    }

    public boolean hasMailPermission() {
        return allowed(FLAG_NO_MAIL);
    }

    public boolean hasCalendarPermission() {
        return allowed(FLAG_NO_CALENDAR);
    }

    public boolean hasAppsPermission() {
        return allowed(FLAG_NO_APPS);
    }

    public boolean isEmailEnabled() {
        return hasMailPermission();
    }

    public boolean isCalendarEnabled() {
        return hasCalendarPermission();
    }

    public boolean isAdvBannerEnabled() {
        return allowed(FLAG_NO_ADV);
    }

    /** Text for the Me tab when features are switched off by the organisation; empty otherwise. */
    public String getPermissionTip() {
        if (permission == 0) {
            return "";
        }
        Context c = VanishApplication.getAppContext();
        return c.getString(com.nordevan.pellaro.R.string.permission_limited_tip);
    }
}
