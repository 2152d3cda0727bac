// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): a shape kind (IDoodleShape).
package cn.hzw.doodle.a;

public interface g {
}
