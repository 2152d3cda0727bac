// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): the doodle
// controller the chat code drives: pen, shape, colour, size, zoom limits, rotation, undo.
package cn.hzw.doodle.core;

import java.util.List;

public interface IDoodle {
    float getUnitSize();

    void setSize(float size);

    float getSize();

    void setPen(IDoodlePen pen);

    IDoodlePen getPen();

    void setShape(IDoodleShape shape);

    void setColor(IDoodleColor color);

    IDoodleColor getColor();

    void setZoomerScale(float scale);

    void setIsDrawableOutside(boolean drawableOutside);

    void setDoodleMinScale(float minScale);

    void setDoodleMaxScale(float maxScale);

    void setDoodleRotation(int degree);

    int getDoodleRotation();

    /** Adds an item. */
    void addItem(IDoodleItem item);

    /** Removes the last item (undo); false when there was none. */
    boolean undo();

    /** Saves: the listener gets the picture with the items drawn on it. */
    void save();

    List<IDoodleItem> getAllItem();
}
