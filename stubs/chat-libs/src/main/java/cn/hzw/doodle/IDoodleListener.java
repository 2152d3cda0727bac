// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): told when the doodle view is
// ready (onReady(doodle)) and when a save has made the picture (onSaved(doodle, bitmap, callback)).
package cn.hzw.doodle;

import android.graphics.Bitmap;

public interface IDoodleListener {
    void onReady(cn.hzw.doodle.core.IDoodle doodle);

    void onSaved(cn.hzw.doodle.core.IDoodle doodle, Bitmap bitmap, Runnable callback);
}
