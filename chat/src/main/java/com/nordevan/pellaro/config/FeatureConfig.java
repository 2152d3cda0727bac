package com.nordevan.pellaro.config;

/**
 * Optional features of this build.
 */
public class FeatureConfig {

    /** Group management extras (group settings page). */
    public static boolean isEnabled() {
        return true;
    }

    public static boolean isSubTeamEnabled() {
        return true;
    }

    public static boolean isVpnEnabled() {
        return AppConfig.isVpnSupported();
    }
}
