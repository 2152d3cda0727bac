// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): a shape kind.
package cn.hzw.doodle.core;

public interface IDoodleShape {
}
