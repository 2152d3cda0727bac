// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): a pen kind.
package cn.hzw.doodle.core;

public interface IDoodlePen {
}
