// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): an item that can be selected and resized (IDoodleSelectableItem); d(size) sets its size.
package cn.hzw.doodle.a;

public interface f extends c {
    void d(float size);

    float h();
}
