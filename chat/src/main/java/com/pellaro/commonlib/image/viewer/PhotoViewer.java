/*
 * Plays the viewer's open and close fades on the image view's alpha. enter fades from 0 to 1.
 * close fades to 0 and then finishes the activity with the window transition turned off, so only
 * the fade is seen.
 */
package com.pellaro.commonlib.image.viewer;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

/**
 * Fades the photo in on opening and out on closing, then finishes the page.
 */
public class PhotoViewer {

    private final ImageView imageView;
    private final View background;
    private final long duration;
    private final TimeInterpolator interpolator;

    /**
     * Built only through PhotoViewerBuilder, which also decides whether enter runs.
     */
    PhotoViewer(ImageView imageView, View background, long duration, TimeInterpolator interpolator) {
        this.imageView = imageView;
        this.background = background;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    void enter() {
        // With no image view there is nothing to fade in.
        if (imageView == null) {
            return;
        }
        imageView.setAlpha(0f);
        imageView.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start();
    }

    public void close(final Activity activity) {
        if (imageView == null) {
            // With no image view the page closes at once, with the normal window transition.
            activity.finish();
            return;
        }
        imageView.animate().alpha(0f).setDuration(duration).setInterpolator(interpolator).withEndAction(new Runnable() {
            @Override
            public void run() {
                activity.finish();
                // Zero resources turn off the exit transition after finish, so the fade is the
                // only closing effect.
                activity.overridePendingTransition(0, 0);
            }
        }).start();
    }
}
