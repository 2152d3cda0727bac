package com.nordevan.pellaro.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * A pulsing hint on a view (e.g. the contacts tab's invite button) until the user has tapped it once: start() pulses
 * unless finished, pause() stops for now, finish() stops for good (kept per hint type).
 */
public class LoadingManager {

    private static final String PREFS = "loading_hints";

    private final int type;
    private final View view;
    private boolean running;

    public LoadingManager(int type, View view) {
        this.type = type;
        this.view = view;
    }

    private SharedPreferences prefs() {
        return view.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isFinished() {
        return view != null && prefs().getBoolean("finished_" + type, false);
    }

    public void start() {
        if (view == null || running || isFinished()) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
        animation.setDuration(800);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
        running = true;
    }

    public void pause() {
        if (view != null) {
            view.clearAnimation();
        }
        running = false;
    }

    public void finish() {
        pause();
        if (view != null) {
            prefs().edit().putBoolean("finished_" + type, true).apply();
        }
    }
}
