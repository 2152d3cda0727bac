// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): an item drawn on the picture.
package cn.hzw.doodle.core;

import android.graphics.Canvas;

public interface IDoodleItem {
    /** Draws the item in picture coordinates. */
    void draw(Canvas canvas);

    IDoodlePen getPen();
}
