/*
 * Application class that does full setup only in the app's main process. There it sets up shared
 * configuration, the HTTP client, activity tracking and foreground detection, then defers heavier
 * setup (Glide, Stetho in debug builds, sync start) by 50 ms on the main thread. Other processes
 * only set the instance, initialise logging and log that setup was skipped. Lifecycle callbacks
 * keep a count of started activities to detect the move from background to foreground. That move
 * refreshes remote config and, during an audio call in a logged-in session, launches
 * NewCallActivity again. Memory-trim callbacks clear Glide's memory cache, and onTerminate
 * unregisters the connectivity receiver.
 */
package com.nordevan.pellaro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.nordevan.pellaro.activity.call.NewCallActivity;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.config.DebugConfig;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.ChatConfigManager;
import com.nordevan.pellaro.manager.SyncBootstrap;
import com.nordevan.pellaro.receiver.ConnectionChangeReceiver;
import com.nordevan.pellaro.retorfit.api.AppInitApi;
import com.nordevan.pellaro.retorfit.factory.HttpClientFactory;
import com.nordevan.pellaro.service.CallService;
import com.nordevan.pellaro.stetho.DataInspectorModulesProvider;
import com.nordevan.pellaro.utils.AppInitHelper;
import com.nordevan.pellaro.utils.LogUtils;
import com.facebook.stetho.Stetho;

import java.io.InputStream;
import java.util.List;

public class VanishApplication extends MultiDexApplication {
    private static final String TAG = "VanishApplication";
    /**
     * Assigned only in the main process; in any other process it stays null.
     */
    private static Context appContext;
    /**
     * Number of activities currently between onStart and onStop; only the lifecycle callbacks
     * below change it, and they run on the main thread.
     */
    private static int activeCount;

    public static Context getAppContext() {
        return appContext;
    }

    /** The application object of this process (set at the start of onCreate, in every process). */
    private static VanishApplication instance;

    public static VanishApplication getInstance() {
        return instance;
    }

    public static  int getActiveCount(){
        return activeCount;
    }

    public static Resources getAppResources() {
        return getAppContext().getResources();
    }

    /**
     * 判断当前进程是否为主进程
     * @return true:当前是主进程；false:其他进程
     */
    private boolean isMainProcess() {
        boolean isMainProcess = false;
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // A process counts as main only if an entry has this process's pid and a name equal to the
        // package name; processes running under a separate process name fail the name check.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                isMainProcess = true;
                break;
            }
        }
        return isMainProcess;
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                //do nothing
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activeCount++;
                LogUtils.info(TAG, "onActivityStarted activeCount=" + activeCount);
                // Going from 0 to 1 means the app came to the foreground. Switching between two of
                // its own activities does not trigger this, because the new activity starts (count
                // 2) before the old one stops (back to 1).
                if (activeCount == 1) {
                    //应用从后台唤醒至前台
                    LogUtils.info(TAG, "onActivityStarted:前后台切换"
                            + activity.getClass().getName());
                    AppInitApi.refreshConfig();
                    if (SessionConfig.isLoggedIn(getAppContext())
                            && CallService.isInCall(getAppContext())) {
                        //处于从后台唤醒的呼叫状态
                        CallManager callManager = CallManager.getInstance();
                        // Only audio calls bring the call screen back; other call types are left
                        // alone.
                        if (callManager.getCallType() == CallManager.CALL_TYPE_AUDIO) {
                            NewCallActivity.launch(getAppContext(), callManager.isOutgoing(),
                                    callManager.getRemoteAddress(), callManager.getRemoteName());
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                //do nothing
            }

            @Override
            public void onActivityPaused(Activity activity) {
                //do nothing
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activeCount--;
                LogUtils.info(TAG, "onActivityStopped activeCount=" + activeCount);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                //do nothing
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                //do nothing
            }
        });
    }

    /**
     * 初始化应用的各项参数
     */
    private void scheduleDelayedInit() {
        //延迟初始化Handler
        Handler delayInitHandler = new Handler();
        // The no-argument Handler binds to the main looper because onCreate runs there, so
        // initDelayedOptions runs on the main thread after onCreate has returned, at least 50 ms
        // later.
        delayInitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDelayedOptions();
            }
        }, 50);
    }

    /**
     * 延迟初始化
     */
    private void initDelayedOptions() {
        LogUtils.info(TAG, "delayInitOption:should init!");
        new AppInitHelper(this);
        //glide注册okhttp
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(HttpClientFactory.createOkHttpClient()));
        //设置Glide缓存大小
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);
        // 20 * 1024 * 1024 = 20,971,520 bytes, i.e. 20 MiB.
        int bitMapSize = 20 * 1024 * 1024;
        new GlideBuilder()
                .setBitmapPool(new LruBitmapPool(bitMapSize));
        // 初始化stetho框架，监控应用调试信息，数据库等
        if (DebugConfig.isDebug(this)) {
            initStetho();
        }
        SyncBootstrap.start(this);
    }

    /**
     * 初始化stetho框架，监控应用调试信息，数据库等
     */
    private void initStetho() {
        LogUtils.info(TAG, "initStetho");
        // appContext is set in onCreate before the delayed task is posted, so it is already
        // assigned when this runs.
        Stetho.initialize(Stetho.newInitializerBuilder(appContext)
                .enableWebKitInspector(new DataInspectorModulesProvider(appContext)).build());

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the process check, so getInstance works in every process, unlike
        // getAppContext.
        instance = this;
        // 初始化调试和日志工具实例
        LogUtils.getInstance().init(this);
        if (isMainProcess()) {
            //主进程，允许初始化
            appContext = getApplicationContext();
            ChatConfigManager.init();
            //初始化应用activity管理
            ActivityStack.getInstance();
            // 初始化网络请求客户端
            HttpClientFactory.init();
            //注册APP前后台事件
            registerActivityCallbacks();
            //对应用进行初始化
            scheduleDelayedInit();
            // Runs before initDelayedOptions, which cannot start until onCreate has returned.
            SessionConfig.setInitialized(this, false);
        } else {
            //禁止初始化
            Log.d(TAG, "should not init");
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtils.info(TAG, "onTerminate");
        ConnectionChangeReceiver.unregister(this);
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtils.info(TAG, "onTrimMemory:level=" + level);
        super.onTrimMemory(level);
        // TRIM_MEMORY_MODERATE and TRIM_MEMORY_COMPLETE clear the cache; lower levels such as
        // TRIM_MEMORY_BACKGROUND, TRIM_MEMORY_UI_HIDDEN or the RUNNING_* levels keep it.
        if (level >= TRIM_MEMORY_MODERATE) {
            Glide.get(this).clearMemory();
        }
    }
}
