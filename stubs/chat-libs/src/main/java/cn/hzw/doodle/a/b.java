// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): a colour (IDoodleColor).
package cn.hzw.doodle.a;

import android.graphics.Paint;

public interface b {
    /** Sets the paint up to draw in this colour. */
    void a(Paint paint);
}
