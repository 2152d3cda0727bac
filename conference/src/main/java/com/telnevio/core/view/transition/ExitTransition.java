/*
 * Moves the target view between the starting rectangle and its laid-out place by scaling about its
 * top-left corner and translating that corner. ActivityTransition.start calls enter before the
 * first draw; exit(activity) runs the move backwards and finishes the activity when it ends. Both
 * use the same duration and optional interpolator; enter fades in the container's background,
 * while exit fades out the whole container.
 */
package com.telnevio.core.view.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Moves the target view between the starting view's rectangle and its own place: enter() grows it
 * out, exit() shrinks it back and then finishes the activity (at once when there is no rectangle).
 */
public class ExitTransition {

    private final View toView;
    private final View container;
    /**
     * Holds the starting view's screen x, y, width and height in that order, or null when the
     * intent carried none.
     */
    private final int[] from;
    private final int duration;
    private final TimeInterpolator interpolator;

    ExitTransition(View toView, View container, int[] from, int duration, TimeInterpolator interpolator) {
        this.toView = toView;
        this.container = container;
        this.from = from;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    /** Puts the target view onto the starting rectangle (pivot at its top-left corner). */
    private void placeAtStart() {
        int[] location = new int[2];
        toView.getLocationOnScreen(location);
        toView.setPivotX(0);
        toView.setPivotY(0);
        // Scale is start size over own size: start width 100 and own width 400 give 0.25. A zero
        // size keeps 1, which avoids dividing by zero.
        toView.setScaleX(toView.getWidth() == 0 ? 1f : (float) from[2] / toView.getWidth());
        toView.setScaleY(toView.getHeight() == 0 ? 1f : (float) from[3] / toView.getHeight());
        // The offset moves the top-left corner onto the start corner: start x 50 and own x 200
        // give -150.
        toView.setTranslationX(from[0] - location[0]);
        toView.setTranslationY(from[1] - location[1]);
    }

    private ViewPropertyAnimator animate(View view) {
        ViewPropertyAnimator animator = view.animate().setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        return animator;
    }

    void enter() {
        placeAtStart();
        animate(toView).scaleX(1f).scaleY(1f).translationX(0).translationY(0).start();
        if (container != null && container.getBackground() != null) {
            // The background starts invisible and then runs through the drawable range 0 to 255.
            // The container's alpha is set to 1, so it shows even after exit faded it to 0.
            container.getBackground().setAlpha(0);
            container.setAlpha(1f);
            final android.graphics.drawable.Drawable background = container.getBackground();
            android.animation.ValueAnimator fade = android.animation.ValueAnimator.ofInt(0, 255).setDuration(duration);
            fade.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                    background.setAlpha((Integer) animation.getAnimatedValue());
                }
            });
            fade.start();
        }
    }

    public void exit(final Activity activity) {
        if (from == null || toView == null) {
            activity.finish();
            return;
        }
        int[] location = new int[2];
        // Clearing translation first makes the location the laid-out corner. With the pivot at
        // 0,0, the scale still applied does not move that corner.
        toView.setTranslationX(0);
        toView.setTranslationY(0);
        toView.getLocationOnScreen(location);
        toView.setPivotX(0);
        toView.setPivotY(0);
        float scaleX = toView.getWidth() == 0 ? 1f : (float) from[2] / toView.getWidth();
        float scaleY = toView.getHeight() == 0 ? 1f : (float) from[3] / toView.getHeight();
        animate(toView).scaleX(scaleX).scaleY(scaleY)
                .translationX(from[0] - location[0]).translationY(from[1] - location[1])
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Finishing waits for the shrink to end, and the zero animations keep a
                        // window animation from replacing it.
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    }
                }).start();
        if (container != null) {
            animate(container).alpha(0f).start();
        }
    }
}
