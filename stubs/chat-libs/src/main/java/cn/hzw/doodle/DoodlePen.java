// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): the pens.
package cn.hzw.doodle;

public enum DoodlePen implements cn.hzw.doodle.core.IDoodlePen {
    BRUSH, COPY, ERASER, TEXT, BITMAP, MOSAIC
}
