// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): the doodle
// controller (IDoodle) the chat code drives: pen, shape, colour, size, zoom limits, rotation, undo.
package cn.hzw.doodle.a;

import java.util.List;

public interface a_2 {
    float getUnitSize();

    void setSize(float size);

    float getSize();

    void setPen(e pen);

    e getPen();

    void setShape(g shape);

    void setColor(b color);

    b getColor();

    void setZoomerScale(float scale);

    void setIsDrawableOutside(boolean drawableOutside);

    void setDoodleMinScale(float minScale);

    void setDoodleMaxScale(float maxScale);

    void setDoodleRotation(int degree);

    int getDoodleRotation();

    /** Adds an item (addItem). */
    void a(c item);

    /** Removes the last item (undo); false when there was none. */
    boolean c();

    /** Saves: the listener gets the picture with the items drawn on it. */
    void b();

    List<c> getAllItem();
}
