/*
 * Splash screen that obtains storage permission, starts VanishService and moves to HomeActivity
 * once the service reports it is running. The permission request is posted from onStart onto the
 * background image view, so it runs after layout. On grant, a worker thread polls the service
 * every 50 ms and then posts onServiceReady back through a Handler created beforehand.
 * onServiceReady opens the home screen and finishes this activity 20 ms later. On denial a storage
 * dialog is shown instead, and the back key is ignored throughout.
 */
package com.nordevan.pellaro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.pellaro.commonlib.utils.WindowUtils;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.core.VanishService;
import com.nordevan.pellaro.retorfit.api.AppInitApi;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.ExitHelper;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.weldefen.data.entity.GoHomePageParams;
import com.weldefen.vp.home.HomeActivity;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class LauncherActivity extends BaseActivity {

    private Handler handler;
    private ServiceWaitThread waitThread;
    private ImageView bgView;
    private String jumpPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsFullScreen = true;
        hideStatusBar();
        WindowUtils.setupWindow(this);
        super.onCreate(savedInstanceState);
        // Bundle.getString yields null when extras exist without the jump_page key; jumpPage stays
        // "" only when there are no extras.
        readJumpPage();
        initLayout();
        initAppConfig();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ExitHelper is released whenever this screen is destroyed, including the finish after
        // launching home.
        ExitHelper.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // bgView is assigned in initLayout during onCreate, so it exists here; posting defers the
        // request until the view's queue runs.
        bgView.post(new Runnable() {
            @Override
            public void run() {
                // Only a grant of the storage group leads on to the service and the home screen.
                AndPermission.with(LauncherActivity.this).runtime().permission(com.yanzhenjie.permission.runtime.Permission.Group.STORAGE)
                        .onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                            @Override
                            public void onAction(List<String> list) {
                                LogUtils.info(TAG, "onGranted");
                                startVanishService();
                            }
                        })
                        .onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
                            @Override
                            public void onAction(List<String> list) {
                                LogUtils.info(TAG, "onDenied");
                                // On denial nothing starts the service; a dialog about storage
                                // space is shown.
                                PermissionUtils.showPermissionDeniedDialog(LauncherActivity.this,
                                        getString(R.string.storage_space), true);
                                LogUtils.info(TAG, "onDenied reject file permission may cause database rw error,"
                                        + "so finish Launcher page>warn!");
                            }
                        })
                        .start();
            }
        });

    }

    /**
     * 界面延时关闭
     * @param delay 是否延时
     */
    private void finishDelayed(boolean delay) {
        if (!delay) {
            finish();
        } else {
            // With delay true, finish runs 20 ms later through a handler on the calling thread's
            // looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LauncherActivity.this.finish();
                }
            }, 20);
        }
    }

    /**
     * 读取跳转页面参数
     */
    private void readJumpPage() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jumpPage = bundle.getString("jump_page");
        }
    }

    /**
     * 初始化布局和视图界面
     */
    private void initLayout() {
        setTitleBarVisible(View.GONE);
        setBackType(2);
        setContentView(R.layout.page_launcher);
        bgView = (ImageView) findViewById(R.id.iv_launcher_bg);
    }

    /**
     * 初始化APP配置
     */
    private void initAppConfig() {
        AppInitApi.initApp();
    }

    /**
     * 启动VanishService服务并等待其就绪
     */
    private void startVanishService() {
        // The handler must exist before the wait thread starts, because the thread posts through
        // it; it binds to the looper of the thread calling this method.
        handler = new Handler();
        if (!VanishService.isRunning()) {
            VanishService.start(this);
        }
        // A new wait thread starts on every grant; if the service is already running, it posts
        // onServiceReady at once.
        waitThread = new ServiceWaitThread("waitServiceThread");
        waitThread.start();
    }

    /**
     * 后台服务启动成功，进入主界面
     */
    protected void onServiceReady() {
        LogUtils.info(TAG, "onServiceReady");
        // A delay of 0 only queues the launch behind work already waiting on the handler's looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GoHomePageParams goHomePageParams = new GoHomePageParams(0);
                HomeActivity.start(LauncherActivity.this, goHomePageParams);
                finishDelayed(true);
            }
        }, 0);
    }

    /**
     * 等待后台服务启动线程
     */
    private class ServiceWaitThread extends Thread {
        public ServiceWaitThread(String threadName) {
            super(threadName);
        }

        @Override
        public void run() {
            // Polls every 50 ms with no timeout; an interrupt is logged and the loop continues.
            while (!VanishService.isRunning()) {
                try {
                    if (!VanishService.isRunning()) {
                        LogUtils.warn(TAG, "ServiceWaitThread:serviece not ready>error!");
                    }
                    LogUtils.warn(TAG, "ServiceWaitThread:wait!");
                    sleep(50);
                } catch (InterruptedException e) {
                    LogUtils.warn(TAG, ExceptionUtils.getStackTrace(e));
                }
            }

            LogUtils.info(TAG, "ServiceWaitThread run after while");
            // onServiceReady is posted to the handler's looper rather than run on this worker
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
            // Clears the field once the ready notice has been posted.
            waitThread = null;
        }
    }
}
