/*
 * Stores in the "global_config" SharedPreferences store, through SPUtils, whether the network
 * settings button has been clicked; the flag reads false until it is marked.
 */
package com.telnevio.weldefen.main.config;

import com.blankj.utilcode.util.SPUtils;

public class NetworkSetButtonConfig {

    public static boolean isNetworkSetButtonClicked() {
        return getGlobalConfig().getBoolean("has_click_network_set_button", false);
    }

    public static void markNetworkSetButtonClicked() {
        getGlobalConfig().put("has_click_network_set_button", true);
    }

    private static SPUtils getGlobalConfig() {
        return SPUtils.getInstance("global_config");
    }
}
