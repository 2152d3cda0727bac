package com.nordevan.pellaro.config;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.model.UserCompanyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Build-time feature switches of this app (team edition) and a few session helpers.
 */
public class AppConfig {

    private static List<UserCompanyInfo> roles = new ArrayList<>();

    public static String getAppName() {
        return EditionConfig.getAppName();
    }

    public static String getCurrentUserCode(Context context) {
        return SessionConfig.getUserCode(context);
    }

    /** The user's roles in his teams, as last loaded by the profile / team pages. */
    public static List<UserCompanyInfo> getRoles() {
        return new ArrayList<>(roles);
    }

    /** After login, go through the team list when teams are on. */
    public static boolean hasSelectedTeam() {
        return isTeamEnabled();
    }

    public static boolean isTeamEnabled() {
        return true;
    }

    public static boolean isCompanyAccount() {
        return true;
    }

    public static boolean isAdminOptionEnabled() {
        return true;
    }

    public static boolean isControlTeamOpen() {
        return true;
    }

    public static boolean isTeamControlOpen() {
        return true;
    }

    public static boolean isDeptExitEnabled() {
        return true;
    }

    public static boolean isDeptViewableEnabled() {
        return true;
    }

    public static boolean isViewableContactsEnabled() {
        return true;
    }

    public static boolean isLeaveTeamEnabled() {
        return true;
    }

    public static boolean isEncryptionEnabled() {
        return true;
    }

    public static boolean isInviteCodeEnabled() {
        return false;
    }

    public static boolean isModifyNameAllowed() {
        return true;
    }

    public static boolean isRegisterTypeChoiceEnabled() {
        return true;
    }

    /** The settings page's About row (the app's only way to About and its update check). */
    public static boolean isRenewVersionEnabled() {
        return true;
    }

    public static boolean isVersionEnabled() {
        return true;
    }

    public static boolean isTucaoEnabled() {
        return true;
    }

    public static boolean isWebRegisterEnabled() {
        return false;
    }

    /** No VPN client is bundled. */
    public static boolean isVpnSupported() {
        return false;
    }

    public static boolean isSwitchMinimizeEnabled(Context context) {
        return true;
    }

    /** Calls go over the TCP tunnel when the network page switched it on. */
    public static boolean isTcpMode(Context context) {
        return LocalConfig.isTcpTunnelEnabled(context != null ? context : VanishApplication.getAppContext());
    }

    public static String getUserId(Context context) {
        return SessionConfig.getUserId(context);
    }

    public static String getUserCode(Context context) {
        return SessionConfig.getUserCode(context);
    }
}
