// Stand-in for com.cpiz.android.bubbleview.BubbleStyle (BubbleView, not served).
package com.cpiz.android.bubbleview;

public interface BubbleStyle {

    /** Where the bubble's arrow points. */
    enum ArrowDirection {
        None, Auto, Left, Up, Right, Down
    }

    void setArrowDirection(ArrowDirection direction);
}
