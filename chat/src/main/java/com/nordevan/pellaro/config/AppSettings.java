package com.nordevan.pellaro.config;

/**
 * App-wide settings fixed for this build.
 */
public class AppSettings {

    /** Whether editing the phone number shows the notice that contacts are told. */
    public static boolean isPhoneNoticeEnabled() {
        return true;
    }
}
