/*
 * Handles the soft keyboard, the password eye toggle and keyboard detection. assistActivity hooks
 * a global-layout listener onto an activity's content view. On each change of the visible frame
 * height, the listener resizes that view to the visible area while the keyboard is up, and it
 * updates two static flags. When a flag flips, it notifies the registered keyboard or
 * navigation-bar listeners. The flags and listener lists are static and shared by every assisted
 * activity, and listeners stay registered until they are removed.
 */
package com.pellaro.commonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Soft keyboard: show / hide, and the fix for full-screen activities where the keyboard would
 * cover the input ("assist" the activity: resize its content to the visible frame), with
 * listeners for keyboard and navigation-bar visibility.
 */
public class KeyboardUtils {

    /** Told when the navigation bar appears or disappears. */
    public interface NavigationBarListener {
        void onChanged(boolean visible);
    }

    /** Told when the soft keyboard appears or disappears. */
    public interface OnSoftKeyboardListener {
        void onChanged(boolean visible);
    }

    /**
     * Listeners are held strongly until removeNavigationBarListener is called. Duplicates and null
     * are refused by the add method.
     */
    private static final List<NavigationBarListener> NAV_LISTENERS = new ArrayList<>();
    private static final List<OnSoftKeyboardListener> KEYBOARD_LISTENERS = new ArrayList<>();
    /**
     * Last detected state, which is compared on each layout so listeners hear only real changes.
     */
    private static boolean keyboardShown;
    private static boolean navigationBarShown;

    public static void addNavigationBarListener(NavigationBarListener l) {
        if (l != null && !NAV_LISTENERS.contains(l)) {
            NAV_LISTENERS.add(l);
        }
    }

    public static void removeNavigationBarListener(NavigationBarListener l) {
        NAV_LISTENERS.remove(l);
    }

    public static void addOnSoftKeyboardListener(OnSoftKeyboardListener l) {
        if (l != null && !KEYBOARD_LISTENERS.contains(l)) {
            KEYBOARD_LISTENERS.add(l);
        }
    }

    public static void removeOnSoftKeyboardListener(OnSoftKeyboardListener l) {
        KEYBOARD_LISTENERS.remove(l);
    }

    public static boolean isKeyboardShown() {
        return keyboardShown;
    }

    /** Makes the activity's content follow the visible frame while the keyboard is shown. */
    public static void assistActivity(Activity activity) {
        // Uses the first child of the window's content frame, so call this after setContentView;
        // with no child the method does nothing.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        final View child = content.getChildAt(0);
        // A one-element array lets the anonymous listener keep the last usable height between
        // calls. It starts at 0, so the first layout always runs.
        final int[] usableBefore = {0};
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                child.getWindowVisibleDisplayFrame(r);
                int usable = r.bottom - r.top;
                // Returns early unless the visible height changed. This also ends the loop started
                // by requestLayout below, because the next layout pass sees the same height.
                if (usable == usableBefore[0]) {
                    return;
                }
                usableBefore[0] = usable;
                int full = child.getRootView().getHeight();
                int hidden = full - r.bottom;
                // The keyboard counts as shown when more than a quarter of the root height is
                // covered. With a root of 2000 and r.bottom 1200, hidden is 800, which is more
                // than 500, so the child is set to the usable height. With r.bottom 1880, hidden
                // is 120, so the keyboard is not shown.
                boolean shown = hidden > full / 4;
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // MATCH_PARENT gives back the full height once the keyboard goes away.
                lp.height = shown ? usable : ViewGroup.LayoutParams.MATCH_PARENT;
                child.requestLayout();
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    // The loop runs over a copy, so a listener may remove itself while being
                    // notified.
                    for (OnSoftKeyboardListener l : new ArrayList<>(KEYBOARD_LISTENERS)) {
                        l.onChanged(shown);
                    }
                }
                // Any covered strip at the bottom when the keyboard is not up is taken as the
                // navigation bar, as with the 120 px in the example above.
                boolean nav = !shown && hidden > 0;
                if (nav != navigationBarShown) {
                    navigationBarShown = nav;
                    for (NavigationBarListener l : new ArrayList<>(NAV_LISTENERS)) {
                        l.onChanged(nav);
                    }
                }
            }
        });
    }

    public static void show(View view) {
        if (view == null) {
            return;
        }
        // The view is focused first, because the input method shows only for the focused view.
        // SHOW_IMPLICIT marks the request as not explicitly made by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hide(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Only the window token is used, so any view attached to the window will do.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hide(Activity activity) {
        // Without a focused view there is no token to hide with, so nothing happens.
        if (activity != null && activity.getCurrentFocus() != null) {
            hide(activity.getCurrentFocus());
        }
    }

    /** Shows the password as plain text, keeping the cursor at the end. */
    public static void showPassword(EditText edit) {
        if (edit == null) {
            return;
        }
        edit.setTransformationMethod(android.text.method.HideReturnsTransformationMethod.getInstance());
        // Switching the transformation can move the cursor. Selecting at the text length puts it
        // back at the end, and null text gives 0.
        edit.setSelection(edit.getText() == null ? 0 : edit.getText().length());
    }

    public static void hidePassword(EditText edit) {
        if (edit == null) {
            return;
        }
        edit.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
        edit.setSelection(edit.getText() == null ? 0 : edit.getText().length());
    }
}
