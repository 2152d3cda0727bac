// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): told when the doodle view is
// ready (a(doodle)) and when a save has made the picture (a(doodle, bitmap, callback)).
package cn.hzw.doodle;

import android.graphics.Bitmap;

public interface IDoodleListener {
    void a(cn.hzw.doodle.core.IDoodle doodle);

    void a(cn.hzw.doodle.core.IDoodle doodle, Bitmap bitmap, Runnable callback);
}
