/*
 * Forwards each global layout pass of the observed view tree to its owning ActivityUtils, which
 * recomputes the keyboard state and resizes the content.
 */
package com.telnevio.core.utils;

import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ActivityUtils owner;

    KeyboardLayoutListener(ActivityUtils owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {

        owner.onLayoutChanged();
    }
}
