/*
 * Builds full web URLs by putting a scheme, chosen from DebugConfig's HTTP mode, in front of hosts
 * held in ServerInfoMemory, and also returns some fixed page links. The host lookup runs on every
 * call, so updated server info applies at once.
 */
package com.telnevio.weldefen.main.net.address;

import com.telnevio.core.debug.DebugConfig;
import com.telnevio.weldefen.main.data.serverinfo.ServerInfoMemory;

public class WebUrls {
    // scheme, https或者http
    public static String getUrlScheme() {
        if (DebugConfig.isHttpMode()) {
            return "http://";
        } else {
            return "https://";
        }
    }

    // 网页请求接口
    public static String getApiBaseUrl() {
        // Only delegates, so the API base URL and the signalling server base URL are always the
        // same string.
        return getServerBaseUrl();
    }

    public static String getUserAgreementUrl() {
        return "https://meeting.meeting-service.example/website/agreement/userAgreement/index.html";
    }

    public static String getPrivacyPolicyUrl() {
        return "https://meeting.meeting-service.example/website/agreement/privacyPolicy/index.html";
    }

    public static String getFeedbackUrl() {
        return "http://eq.ims-provider.example/ai/webapp/feedback.html?type=aip0901";
    }

    // 信令服务器地址
    public static String getServerBaseUrl() {
        return getUrlScheme() + ServerInfoMemory.getInstance().getWebServer();
    }

    // im服务器地址
    public static String getImsBaseUrl() {
        return getUrlScheme() + ServerInfoMemory.getInstance().getWebFileServer();
    }
}
