package com.nordevan.pellaro.config;

/**
 * Switches that differ between the app's flavours.
 */
public class FlavorConfig {

    public static String getAppName() {
        return EditionConfig.getAppName();
    }

    public static boolean isMyStatusHidden() {
        return !EditionConfig.isMyStatusEnabled();
    }

    /** This flavour lets phone accounts live without a password of their own. */
    public static boolean isNotSetPassword() {
        return true;
    }
}
