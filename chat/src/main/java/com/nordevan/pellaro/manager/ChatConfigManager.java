package com.nordevan.pellaro.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.DebugConfig;

/**
 * App-wide chat settings read at start: debug flag and the look of the hub's tab bar.
 */
public class ChatConfigManager {

    /** Debug build or debug switch on; read by BaseActivity for extra logging. */
    public static boolean isDebug;

    private static ChatConfigManager instance;

    private boolean showTabIcons = true;

    public static synchronized ChatConfigManager getInstance() {
        if (instance == null) {
            instance = new ChatConfigManager();
            instance.load();
        }
        return instance;
    }

    /** Called by the Application on the main process. */
    public static void init() {
        Context c = VanishApplication.getAppContext();
        isDebug = c != null && DebugConfig.isDebug(c);
        getInstance();
    }

    /** Forgets the loaded settings (log out). */
    public static synchronized void clear() {
        instance = null;
    }

    private void load() {
        Context c = VanishApplication.getAppContext();
        if (c == null) {
            return;
        }
        SharedPreferences sp = c.getSharedPreferences("chat_config", Context.MODE_PRIVATE);
        showTabIcons = sp.getBoolean("show_tab_icons", true);
    }

    public boolean isShowTabIcons() {
        return showTabIcons;
    }

}
