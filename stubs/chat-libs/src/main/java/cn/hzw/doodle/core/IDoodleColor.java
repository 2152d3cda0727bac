// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): a colour.
package cn.hzw.doodle.core;

import android.graphics.Paint;

public interface IDoodleColor {
    /** Sets the paint up to draw in this colour. */
    void config(Paint paint);
}
