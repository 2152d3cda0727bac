// Stand-in for cn.forward.androids.utils.LogUtil (the log helper of the "androids" library used by Doodle,
// JitPack only, not served): e(tag, msg) logs an error.
package cn.forward.androids.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg != null ? msg : "null");
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg != null ? msg : "null");
    }
}
