/*
 * Clears FullScreenHandler's animating flag when a clickScreen set ends, so canAnimate accepts the
 * next click.
 */
package com.telnevio.weldefen.main.conference.handler;

import android.animation.Animator;

class ShowAnimEndListener extends FullScreenHandler.NoOpAnimatorListener {
    final FullScreenHandler fullScreen;

    ShowAnimEndListener(FullScreenHandler fullScreen) {
        fullScreen.super();
        this.fullScreen = fullScreen;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fullScreen.animating = false;
    }
}
