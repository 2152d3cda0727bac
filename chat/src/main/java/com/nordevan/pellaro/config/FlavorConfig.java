package com.nordevan.pellaro.config;

/**
 * Switches that differ between the app's flavours.
 */
public class FlavorConfig {

    public static String getAppName() {
        return AppConfig2.getAppName();
    }

    public static boolean isMyStatusHidden() {
        return !AppConfig2.isMyStatusEnabled();
    }

    /** This flavour lets phone accounts live without a password of their own. */
    public static boolean isNotSetPassword() {
        return true;
    }
}
