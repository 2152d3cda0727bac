// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): a pen kind (IDoodlePen).
package cn.hzw.doodle.a;

public interface e {
}
