/*
 * Application entry point. It sets up logging in every process. Only in the process named after
 * the package does it store the singleton, start Stetho for debuggable builds, create a
 * CrashHandler and register AppLifecycleHelper, whose AppFrontBackListener keeps isForeground
 * current. The memory callbacks log and free memory: they request a GC on low memory and clear
 * Glide's cache at high trim levels.
 */
package com.telnevio.core.base;

import android.app.ActivityManager;
import android.os.Build;
import android.os.StrictMode;

import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.facebook.stetho.Stetho;
import com.telnevio.core.debug.DebugConfig;
import com.telnevio.core.utils.AppUtils;
import com.telnevio.core.utils.CrashHandler;
import com.telnevio.core.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends MultiDexApplication {
    /**
     * * activity 是否在前台
     */
    public static boolean isForeground = true;
    protected List<AppLifecycleHelper.FrontBackListener> frontBackListeners = new ArrayList<>();
    private static BaseApplication instance;

    /**
     * Null until onCreate runs in the main process, and it stays null in any other process, so
     * static helpers such as those in BasePresenter have no instance there.
     */
    public static BaseApplication getInstance() { return instance;}

    private void registerAppLifecycle() {
        AppLifecycleHelper helper = new AppLifecycleHelper();
        AppFrontBackListener frontBackListener = new AppFrontBackListener(this);
        helper.registerCallback(this, frontBackListener);
    }


    protected boolean isMainProcess() {
        boolean flag = false;
        String currentProcName = "";
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager
                .getRunningAppProcesses();

        // Scans the running processes for this pid. If the pid is not found, the result is false,
        // and a process named like <package>:push does not equal the package name.
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            if (appProcess.pid == pid) {
                currentProcName = appProcess.processName;
                flag = getPackageName().equals(currentProcName);
                break;
            }
        }
        return flag;
    }


    public void onCreate() {
        super.onCreate();
        Logger.getInstance().init(this, DebugConfig.isLogOpen(this), false);

        if (isMainProcess()) { // 应用程序在多个进程运行的时候，onCreate会执行多次，只需要保证在主进程中初始化执行一次即可
            instance = this;
            if (AppUtils.isDebuggable(this)) {
                Stetho.initializeWithDefaults(this);
            }
            new CrashHandler(this);
            registerAppLifecycle();
        } else {
            Logger.info("testTime", "This procress not main procress, no need to init multiple times");
        }


        // Runs in every process: a VmPolicy built with no options enables no checks and replaces
        // the current policy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .build());
        }

    }



    public void onLowMemory() {
        super.onLowMemory();
        Logger.info("testTime", "onLowMemory");
        System.gc();
    }

    public void onTerminate() {
        Logger.info("testTime", "onTerminate");
        super.onTerminate();
    }

    public void onTrimMemory(int level) {
        Logger.info("testTime", "onTrimMemory:level=" + level);
        super.onTrimMemory(level);

        // Levels of 60 and above clear Glide's in-memory cache; lower levels are only logged.
        if (level >= 60) {
            Glide.get(this).clearMemory();
        }
    }

}
