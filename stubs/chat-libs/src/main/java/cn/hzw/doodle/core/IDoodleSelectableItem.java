// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): an item that can be selected and resized; d(size) sets its size.
package cn.hzw.doodle.core;

public interface IDoodleSelectableItem extends IDoodleItem {
    void d(float size);

    float h();
}
