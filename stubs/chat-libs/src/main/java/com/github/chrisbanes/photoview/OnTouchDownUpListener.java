// Stand-in for PhotoView's OnTouchDownUpListener (a PhotoView fork's, not served): told when a finger
// goes down on the image (onTouchDown) and when the last one leaves it (onTouchUp).
package com.github.chrisbanes.photoview;

public interface OnTouchDownUpListener {
    void onTouchDown();

    void onTouchUp();
}
