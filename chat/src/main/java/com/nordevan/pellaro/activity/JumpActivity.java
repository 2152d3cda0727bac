/*
 * Entry point opened with a data URI. It stores a login hint, the token and the URI's query string
 * in SessionConfig, reads a type parameter, and forwards the same intent to the next screen.
 * routeToPage adds a jump_page extra for the migration types when CacheCleaner's migration state
 * matches. It then picks MainActivity if the background service runs and MainActivity is active,
 * otherwise the edition's default activity, and finishes itself.
 */
package com.nordevan.pellaro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nordevan.pellaro.cache.model.CacheCleaner;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.VanishService;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 跳转的Activity
 */
public class JumpActivity extends BaseActivity {

    /** 跳转类型 */
    private String type = "";

    /**
     * 路由页面
     * @param type 页面类型
     */
    private void routeToPage(String type) {
        // Reuses the incoming intent so its data and existing extras travel on to the target.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        if ("migration_out".equals(type)) {
            int smsTriggerMigrateType = CacheCleaner.getMigrationState();
            // migration_out is forwarded only when the state is 1 and migration_in only when it is
            // 2; migration_no_data is forwarded unconditionally, and any other type adds nothing.
            if (smsTriggerMigrateType == 1) {
                bundle.putString("jump_page", "migration_out");
            }
        } else if ("migration_in".equals(type)) {
            int smsTriggerMigrateType = CacheCleaner.getMigrationState();
            if (smsTriggerMigrateType == 2) {
                bundle.putString("jump_page", "migration_in");
            }
        } else if ("migration_no_data".equals(type)) {
            bundle.putString("jump_page", "migration_no_data");
        }
        Class<?> defaultActivityClass;
        if (VanishService.isRunning() && ActivityStack.getInstance().isActive(MainActivity.class)) {
            defaultActivityClass = MainActivity.class;
        } else {
            defaultActivityClass = EditionConfig.getDefaultActivityClass();
        }
        intent.setClass(this, defaultActivityClass);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * 界面的创建
     * @param savedInstanceState 绑定的数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            // The username is saved as the email of a new Self only when no one is logged in and
            // cmd is login.
            if (!SessionConfig.isLoggedIn(this)) {
                LogUtils.info(TAG, "uri->" + uri.getPath());
                String cmd = uri.getQueryParameter("cmd");
                if ("login".equals(cmd)) {
                    String username = uri.getQueryParameter("username");
                    Self self = new Self();
                    self.setEmail(username);
                    SessionConfig.saveSelf(self);
                }
            }
            String token = uri.getQueryParameter("token");
            if (token == null) {
                LogUtils.info(TAG, "token ->error");
            } else {
                LogUtils.info(TAG, "token received");
                SessionConfig.saveToken(token);
            }
            String tokenstate = uri.getQueryParameter("tokenstate");
            // tokenstate 1 overwrites the token saved just above with an empty string, so this
            // check must stay after it.
            if (!StringUtils.isEmpty(tokenstate) && tokenstate.equals("1")) {
                SessionConfig.saveToken("");
            }
            String urlStr = uri.toString();

            String[] sourceStrArray = urlStr.split("\\?");
            if (sourceStrArray != null && sourceStrArray.length > 1) {
                SessionConfig.saveUrlParams(sourceStrArray[1]);
            }
            // When the URI has no type parameter this is null; routeToPage's equals checks accept
            // that and add no extra.
            type = uri.getQueryParameter("type");
        }
        // Runs with or without a URI; without one, type keeps its empty initial value.
        routeToPage(type);
    }
}
