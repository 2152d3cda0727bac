// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): an item that can be selected and resized; setSize(size) sets its size.
package cn.hzw.doodle.core;

public interface IDoodleSelectableItem extends IDoodleItem {
    void setSize(float size);

    float getSize();
}
