/*
 * Subclass of the anim package's AnimationHelper that only its own code can construct.
 */
package com.photoselector.util;

public class AnimationHelper extends com.photoselector.anim.AnimationHelper {

    private AnimationHelper() {
        super(null, 0);
    }
}
