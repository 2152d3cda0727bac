/*
 * Passes each animated progress value to the view's progress bar while the view is attached; the
 * values run from 0 to 1 across the whole run.
 */
package com.telnevio.weldefen.main.vp.setting.netcheck;

import android.animation.ValueAnimator;

class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final NetCheckPresenter presenter;

    ProgressUpdateListener(NetCheckPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator is built with ofFloat, so each value is a Float.
        float value = (Float) animation.getAnimatedValue();
        if (presenter.isViewAttached()) {
            presenter.view.setProgress(value);
        }
    }
}
