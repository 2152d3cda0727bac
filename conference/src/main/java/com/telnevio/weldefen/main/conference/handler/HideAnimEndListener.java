/*
 * Clears FullScreenHandler's animating flag when a clickShowHideButton set ends, so canAnimate
 * accepts the next click.
 */
package com.telnevio.weldefen.main.conference.handler;

import android.animation.Animator;

class HideAnimEndListener extends FullScreenHandler.NoOpAnimatorListener {
    final FullScreenHandler fullScreen;

    HideAnimEndListener(FullScreenHandler fullScreen) {
        fullScreen.super();
        this.fullScreen = fullScreen;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fullScreen.animating = false;
    }
}
