package com.telnevio.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telnevio.core.view.transition.ActivityTransition;

/**
 * Starts activities by class, with optional extras and animations.
 */
public class ActivityNavigator {

    private static Intent buildIntent(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started from a non-activity context (e.g. the application), a new task is needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void start(Context context, Class<?> cls) {
        start(context, cls, null);
    }

    public static void start(Context context, Class<?> cls, Bundle bundle) {
        context.startActivity(buildIntent(context, cls, bundle));
    }

    public static void startActivity(Context context, Class<?> cls) {
        start(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        start(context, cls, bundle);
    }

    public static void startWithBundle(Context context, Class<?> cls, Bundle bundle) {
        start(context, cls, bundle);
    }

    /** Starts with the given enter/exit animations (0 = none) when called from an activity. */
    public static void startActivityWithAnim(Context context, Class<?> cls, int enterAnim, int exitAnim, Bundle bundle) {
        context.startActivity(buildIntent(context, cls, bundle));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /** Brings an existing instance to the front (clearing the ones above it), else starts it. */
    public static void open(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = buildIntent(context, cls, bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /** Starts with a transition that grows from the given view's place on screen. */
    public static void startWithTransition(Context context, Class<?> cls, Bundle bundle, View fromView) {
        Intent intent = buildIntent(context, cls, bundle);
        if (fromView != null) {
            ActivityTransition.putFromView(intent, fromView);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }
}
