/*
 * Moves the target view with the finger, using raw screen coordinates so the drag stays steady
 * even though the view moves under the touch. ACTION_DOWN records the finger position and the
 * view's starting position. ACTION_MOVE sets the view to its start plus the finger's travel,
 * clamped inside the parent. ACTION_UP treats less than 10 px of travel on both axes as a click.
 */
package com.nordevan.pellaro.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets the user drag a small video preview around its parent, keeping it inside the parent.
 */
public class SurfaceDragListener implements View.OnTouchListener {

    private final View target;
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;

    public SurfaceDragListener(View target) {
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = target.getX();
                startY = target.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // For example, a view starting at x 100 with the finger going down at raw 300 and
                // now at 340 moves to x 140.
                float x = startX + event.getRawX() - downRawX;
                float y = startY + event.getRawY() - downRawY;
                if (target.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) target.getParent();
                    // Clamps to the range 0 through parentWidth - targetWidth. If the target is
                    // wider than the parent, that upper bound is negative, so max pins the
                    // position to 0.
                    x = Math.max(0, Math.min(x, parent.getWidth() - target.getWidth()));
                    y = Math.max(0, Math.min(y, parent.getHeight() - target.getHeight()));
                }
                target.setX(x);
                target.setY(y);
                return true;
            case MotionEvent.ACTION_UP:
                // A touch that did not move is a click.
                if (Math.abs(event.getRawX() - downRawX) < 10 && Math.abs(event.getRawY() - downRawY) < 10) {
                    target.performClick();
                }
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, are not consumed, and the view stays where
                // the last move put it.
                return false;
        }
    }
}
