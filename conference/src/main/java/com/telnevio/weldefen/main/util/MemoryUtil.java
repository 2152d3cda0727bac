/*
 * Reports the app's memory in megabytes: the heap limit the runtime allows, and the process's
 * current total PSS.
 */
package com.telnevio.weldefen.main.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Process;

import com.telnevio.core.base.BaseApplication;

public class MemoryUtil {

    /**
     * maxMemory is divided as a long, so the result is whole megabytes; for example, 268435456
     * bytes gives 256.0.
     */
    public static float getMaxMemoryMb() {
        return Runtime.getRuntime().maxMemory() / (1024 * 1024);
    }

    /**
     * From API 29 the process's own memory is read directly, while earlier versions ask
     * ActivityManager for this process id. Total PSS is in kilobytes, so dividing by 1024 gives
     * megabytes; any exception leaves the result at 0.
     */
    public static float getUsedMemoryMb() {
        float memory = 0;
        try {
            Debug.MemoryInfo memoryInfo = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                memoryInfo = new Debug.MemoryInfo();
                Debug.getMemoryInfo(memoryInfo);
            } else {
                ActivityManager activityManager = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

                Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[]{Process.myPid()});
                if (infos != null && infos.length > 0) {
                    memoryInfo = infos[0];
                }
            }
            memory = memoryInfo.getTotalPss();
            memory = (memory >= 0) ? (memory / 1024) : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return memory;
    }

}
