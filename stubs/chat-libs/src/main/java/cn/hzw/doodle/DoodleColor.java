// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): a plain colour; getColor() = its ARGB value.
package cn.hzw.doodle;

import android.graphics.Paint;

public class DoodleColor implements cn.hzw.doodle.core.IDoodleColor {
    private final int color;

    public DoodleColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public void config(Paint paint) {
        paint.setColor(color);
    }
}
