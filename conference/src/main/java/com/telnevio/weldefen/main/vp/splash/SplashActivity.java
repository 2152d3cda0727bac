/*
 * Launch screen: unless brought back to the front of an existing task, it sets its layout, starts
 * ServerIpLoader's loop, and posts a permission request on the root layout. When permissions are
 * granted, onStoragePermissionGranted opens HomeActivity with ACTION_NONE and finishes this
 * screen.
 */
package com.telnevio.weldefen.main.vp.splash;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.GoHomePageParams;
import com.telnevio.weldefen.main.module.net.api.config.ServerIpLoader;
import com.telnevio.weldefen.main.vp.home.HomeActivity;

/**
 * App启动界面
 */
public class SplashActivity extends BaseActivity {

    private LinearLayout rootLayout;

    // 处理存储权限获取后逻辑
    final void onStoragePermissionGranted(){
        Logger.log("SplashActivity", "dealAfterGrantedStoragePermission");
        // The splash is finished after starting HomeActivity, so Back from home does not return
        // here.
        HomeActivity.start(this, new GoHomePageParams(GoHomePageParams.ACTION_NONE));
        finish();
    }

    private void initPermissionFlow(){
        initStorage();

        requestStoragePermission();
    }

    private void initViews() {
        setContentView(R.layout.page_splash);
        rootLayout = findViewById(R.id.layout_root);
    }


    private void initStorage() {
        // Started before the permission request, so it runs whatever the user decides.
        ServerIpLoader.startLoop();
    }

    // 请求获取存储权限
    private void requestStoragePermission(){
        Logger.log("SplashActivity", "requestStoragePermission");
        // Posting on the root view delays the request until after onCreate, on the main thread.
        rootLayout.post(new StoragePermissionRunnable(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so full-screen mode is set up before the base class creates
        // the window.
        setFullScreen();
        super.onCreate(savedInstanceState);
        // 若Activity是被带到前台的（已有任务栈），则直接结束

        Intent intent = getIntent();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        initViews();
        initPermissionFlow();
    }

}
