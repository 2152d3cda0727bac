/*
 * Static helpers that start activities, start them for a result and finish them. The many public
 * names are aliases that all end in startActivity, startForResult or startActivityClearTop. Every
 * intent is built by intent() and launched by start(), which ignores a null context and passes
 * launch errors to ExceptionUtils. The animation variants first start the activity and then call
 * overridePendingTransition on the calling Activity, because Android applies it only right after
 * startActivity or finish.
 */
package com.nordevan.pellaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.nordevan.pellaro.R;

/**
 * Starts activities with the app's usual flags and transitions.
 */
public class ActivityUtils {

    /**
     * Copies the extras into the intent; a null Bundle adds none. A non-Activity context gets
     * FLAG_ACTIVITY_NEW_TASK, which Android requires outside an activity task.
     */
    private static Intent intent(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        // A launch failure such as ActivityNotFoundException is handled here and not thrown, so
        // callers get no signal.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }
    }

    public static void startActivity(Context context, Class<?> cls) {
        start(context, intent(context, cls, null));
    }

    public static void startActivity(Context context, Class<?> cls, Bundle extras) {
        start(context, intent(context, cls, extras));
    }

    /**
     * This overload and the start, open, launch and jumpTo names below all behave exactly like
     * startActivity.
     */
    public static void startActivityWithExtras(Context context, Class<?> cls, Bundle extras) {
        startActivity(context, cls, extras);
    }

    public static void startActivityWithBundle(Context context, Class<?> cls, Bundle extras) {
        startActivity(context, cls, extras);
    }

    public static void start(Context context, Class<?> cls) {
        startActivity(context, cls);
    }

    public static void start(Context context, Class<?> cls, Bundle extras) {
        startActivity(context, cls, extras);
    }

    public static void startWithBundle(Context context, Class<?> cls, Bundle extras) {
        startActivity(context, cls, extras);
    }

    public static void openActivity(Context context, Class<?> cls) {
        startActivity(context, cls);
    }

    public static void openActivity(Context context, Class<?> cls, Bundle extras) {
        startActivity(context, cls, extras);
    }

    public static void openActivityWithBundle(Context context, Class<?> cls, Bundle extras) {
        startActivity(context, cls, extras);
    }

    public static void launchActivity(Context context, Class<?> cls) {
        startActivity(context, cls);
    }

    public static void launchActivity(Context context, Class<?> cls, Bundle extras) {
        startActivity(context, cls, extras);
    }

    public static void jumpTo(Context context, Class<?> cls) {
        startActivity(context, cls);
    }

    public static void jumpTo(Context context, Class<?> cls, Bundle extras) {
        startActivity(context, cls, extras);
    }

    /**
     * Passing 0, 0 turns off the window animations for the new screen; this applies only when the
     * context is an Activity.
     */
    public static void startDialogActivity(Context context, Class<?> cls, Bundle extras) {
        startActivity(context, cls, extras);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static void startFullScreenActivity(Context context, Class<?> cls, Bundle extras) {
        startActivity(context, cls, extras);
    }

    /**
     * enterAnim animates the new screen in and exitAnim the current one out; 0 means no animation
     * for that side.
     */
    public static void startActivityWithAnim(Context context, Class<?> cls, int enterAnim, int exitAnim, Bundle extras) {
        startActivity(context, cls, extras);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Slides the new screen up from the bottom while the current one stays still (exit animation
     * 0); startActivityFromBottom does the same.
     */
    public static void startActivityUpToDown(Context context, Class<?> cls, Bundle extras) {
        startActivityWithAnim(context, cls, R.anim.in_from_bottom, 0, extras);
    }

    public static void startActivityFromBottom(Context context, Class<?> cls, Bundle extras) {
        startActivityWithAnim(context, cls, R.anim.in_from_bottom, 0, extras);
    }

    /** Starts the screen with a shared-element transition from the given view. */
    public static void startActivityWithTransition(Context context, Class<?> cls, Bundle extras, View view) {
        if (context instanceof Activity && view != null) {
            Intent intent = intent(context, cls, extras);
            // The new screen grows from the view's bounds, from 0,0 to the view's width and height
            // relative to the view.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0,
                    view.getWidth(), view.getHeight());
            try {
                ActivityCompat.startActivity(context, intent, options.toBundle());
            } catch (Exception e) {
                ExceptionUtils.handle(e);
            }
        } else {
            // Without an Activity or a view it falls back to a plain start with no animation.
            startActivity(context, cls, extras);
        }
    }

    public static void startWithTransition(Context context, Class<?> cls, Bundle extras, View view) {
        startActivityWithTransition(context, cls, extras, view);
    }

    public static void startForResult(Activity activity, Class<?> cls, int requestCode, Bundle extras) {
        if (activity == null) {
            return;
        }
        // The result comes back to this activity's onActivityResult with the given requestCode.
        activity.startActivityForResult(intent(activity, cls, extras), requestCode);
    }

    public static void startForResult(Context context, Class<?> cls, int requestCode, Bundle extras) {
        // A non-Activity context cannot receive results, so it falls back to a plain start and the
        // requestCode is dropped.
        if (context instanceof Activity) {
            startForResult((Activity) context, cls, requestCode, extras);
        } else {
            startActivity(context, cls, extras);
        }
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle extras) {
        startForResult(activity, cls, requestCode, extras);
    }

    public static void startActivityForResult(Context context, Class<?> cls, int requestCode, Bundle extras) {
        startForResult(context, cls, requestCode, extras);
    }

    /**
     * Same as the other overloads, with requestCode and extras in the other order.
     */
    public static void startActivityForResult(Context context, Class<?> cls, Bundle extras, int requestCode) {
        startForResult(context, cls, requestCode, extras);
    }

    /** Opens the screen on top of a cleared task stack part (the screen's old copy is reused). */
    public static void startActivityClearTop(Context context, Class<?> cls) {
        Intent intent = intent(context, cls, null);
        // CLEAR_TOP finishes the activities above an existing instance of cls. SINGLE_TOP then
        // hands the intent to that instance through onNewIntent instead of recreating it. If no
        // instance exists, a new one is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /** Goes back to a screen further down the stack, closing the ones above it. */
    public static void returnTo(Context context, Class<?> cls) {
        startActivityClearTop(context, cls);
    }

    /** Opens the screen and closes the current one. */
    public static void switchToActivity(Context context, Class<?> cls) {
        // The current screen is finished after the start call, and also when the start failed,
        // because start swallows errors.
        startActivity(context, cls);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void finish(Activity activity) {
        finishActivity(activity);
    }
}
