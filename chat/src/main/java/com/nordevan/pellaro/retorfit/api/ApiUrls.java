package com.nordevan.pellaro.retorfit.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.DebugConfig;
import com.nordevan.pellaro.retorfit.entity.ServersConfig;

/**
 * Addresses of the app's servers.
 * <p>
 * Before the app has a server config, the hosts come from the server environment picked on the debug tool page
 * ({@link DebugConfig#getServerEnv()}: main, test, pre, dev; reserved ".example" names). Once
 * {@code AppInitApi.initApp/refreshConfig} has answered a {@link ServersConfig}, it is cached in preferences and each
 * request goes to the server it names (main_server, file_server, cloud_server, web_server, sip_server, stat_server).
 * The same class stands under retorfit.url, retorfit.config and retorfit.web (WebUrls) too; those point here.
 */
public class ApiUrls {

    private static final String PREFS = "server_config";
    private static final String KEY_SERVERS = "servers";
    private static final String KEY_ENV = "servers_env";

    public static final String ENV_MAIN = "main";
    public static final String ENV_TEST = "test";
    public static final String ENV_PRE = "pre";
    public static final String ENV_DEV = "dev";

    /** Kept for the time before the app has a context. */
    private static ServersConfig.Servers sServers;

    private static SharedPreferences prefs() {
        Context context = VanishApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The environment picked on the debug page; "test" when the test-env switch is on. */
    public static String getEnv() {
        String env = null;
        try {
            env = DebugConfig.isTestEnv() ? ENV_TEST : DebugConfig.getServerEnv();
        } catch (Exception e) {
            // no context yet
        }
        if (TextUtils.isEmpty(env)) {
            env = ENV_MAIN;
        }
        return env;
    }

    /** Host of the given environment before a server config is known. */
    public static String getEnvHost(String env) {
        if (ENV_TEST.equals(env)) {
            return "test.example";
        } else if (ENV_PRE.equals(env)) {
            return "pre.example";
        } else if (ENV_DEV.equals(env)) {
            return "dev.example";
        }
        return "main.example";
    }

    private static String envUrl(String prefix) {
        return "https://" + prefix + getEnvHost(getEnv()) + "/";
    }

    /** The cached server config (preferences "server_config", key "servers"), or null before the first initApp answered. */
    public static synchronized ServersConfig.Servers getServers() {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return sServers;
        }
        String json = sp.getString(KEY_SERVERS, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ServersConfig.Servers.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps the server config answered by initApp/refreshConfig; returns true when the main server changed. */
    public static synchronized boolean saveServers(ServersConfig.Servers servers) {
        if (servers == null) {
            return false;
        }
        String oldMain = getMainServer();
        sServers = servers;
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(KEY_SERVERS, new Gson().toJson(servers)).putString(KEY_ENV, getEnv()).apply();
        }
        return !oldMain.equals(getMainServer());
    }

    /** Forgets the cached server config (e.g. after the debug page switched the environment). */
    public static synchronized void clearServers() {
        sServers = null;
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().remove(KEY_SERVERS).remove(KEY_ENV).apply();
        }
    }

    /** Turns "host:port", "host" or a full URL into a base URL ending in "/". */
    public static String toBaseUrl(String server) {
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        String url = server.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    private static String pick(String server, String envPrefix) {
        String url = toBaseUrl(server);
        if (url == null) {
            ServersConfig.Servers servers = getServers();
            url = servers != null ? toBaseUrl(servers.getMainServer()) : null;
        }
        return url != null ? url : envUrl(envPrefix);
    }

    public static String getMainServer() {
        ServersConfig.Servers s = getServers();
        return pick(s != null ? s.getMainServer() : null, "");
    }

    public static String getFileServer() {
        ServersConfig.Servers s = getServers();
        return pick(s != null ? s.getFileServer() : null, "file.");
    }

    public static String getCloudServer() {
        ServersConfig.Servers s = getServers();
        return pick(s != null ? s.getCloudServer() : null, "cloud.");
    }

    public static String getWebServer() {
        ServersConfig.Servers s = getServers();
        return pick(s != null ? s.getWebServer() : null, "web.");
    }

    /** The SIP server as "host:port" (no scheme), from the server config or the environment. */
    public static String getSipServer() {
        ServersConfig.Servers s = getServers();
        String sip = s != null ? s.getSip_server() : null;
        if (TextUtils.isEmpty(sip)) {
            sip = "sip." + getEnvHost(getEnv());
        }
        return sip.replaceFirst("^[a-z]+://", "").replaceAll("/+$", "");
    }

    public static String getRegisterUrl() {
        return getWebServer() + "register";
    }

    public static String getHelpUrl() {
        return getWebServer() + "help";
    }

    public static String getNotificationSettingsHelpUrl() {
        return getWebServer() + "help/notification";
    }

    public static String getBenefitsUrl() {
        return getWebServer() + "benefits";
    }

    public static String getAgreementUrl(Context context) {
        return getWebServer() + "agreement";
    }

    public static String getShareUrl(Context context) {
        return getWebServer() + "share";
    }

    public static String getDownloadUrl(Context context) {
        return getWebServer() + "download";
    }
}
