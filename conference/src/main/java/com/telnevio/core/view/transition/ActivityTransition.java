package com.telnevio.core.view.transition;

import android.animation.TimeInterpolator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Opening animation of a started activity: its target view grows from the place and size the
 * starting view had on screen (stored in the intent by putFromView) while the container fades in.
 */
public class ActivityTransition {

    static final String EXTRA_FROM_RECT = "activity_transition_from_rect";

    private final Intent intent;
    private View toView;
    private View container;
    private int duration = 300;
    private TimeInterpolator interpolator;

    private ActivityTransition(Intent intent) {
        this.intent = intent;
    }

    public static ActivityTransition with(Intent intent) {
        return new ActivityTransition(intent);
    }

    /** Stores the on-screen rectangle of fromView in the intent for the started activity. */
    public static void putFromView(Intent intent, View fromView) {
        int[] location = new int[2];
        fromView.getLocationOnScreen(location);
        intent.putExtra(EXTRA_FROM_RECT, new int[]{location[0], location[1], fromView.getWidth(), fromView.getHeight()});
    }

    public ActivityTransition to(View toView) {
        this.toView = toView;
        return this;
    }

    public ActivityTransition duration(int duration) {
        this.duration = duration;
        return this;
    }

    public ActivityTransition interpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ActivityTransition container(View container) {
        this.container = container;
        return this;
    }

    /**
     * Plays the opening animation (not when the activity is restored) and returns what plays it
     * backwards on exit.
     */
    public ExitTransition start(Bundle savedInstanceState) {
        final int[] from = intent == null ? null : intent.getIntArrayExtra(EXTRA_FROM_RECT);
        final ExitTransition exit = new ExitTransition(toView, container, from, duration, interpolator);
        if (savedInstanceState == null && from != null && toView != null) {
            toView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    toView.getViewTreeObserver().removeOnPreDrawListener(this);
                    exit.enter();
                    return true;
                }
            });
        }
        return exit;
    }
}
