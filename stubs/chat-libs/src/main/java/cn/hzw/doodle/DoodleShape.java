// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): the shapes.
package cn.hzw.doodle;

public enum DoodleShape implements cn.hzw.doodle.core.IDoodleShape {
    HAND_WRITE, ARROW, LINE, FILL_CIRCLE, HOLLOW_CIRCLE, FILL_RECT, HOLLOW_RECT
}
