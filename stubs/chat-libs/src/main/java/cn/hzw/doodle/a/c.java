// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): an item drawn on the picture (IDoodleItem).
package cn.hzw.doodle.a;

import android.graphics.Canvas;

public interface c {
    /** Draws the item in picture coordinates. */
    void a(Canvas canvas);

    e getPen();
}
