// Stand-in for cn.forward.androids.a.c (the log helper of the "androids" library used by Doodle,
// JitPack only, not served): b(tag, msg) logs an error.
package cn.forward.androids.a;

import android.util.Log;

public class c {
    public static void b(String tag, String msg) {
        Log.e(tag, msg != null ? msg : "null");
    }

    public static void a(String tag, String msg) {
        Log.d(tag, msg != null ? msg : "null");
    }
}
