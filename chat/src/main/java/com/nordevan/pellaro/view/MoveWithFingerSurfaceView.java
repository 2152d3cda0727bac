/*
 * A SurfaceView the user drags with a finger. DOWN saves the raw touch point and the current
 * translation, and each MOVE animates the translation to that saved value plus the finger's
 * travel. The view consumes every touch event.
 */
package com.nordevan.pellaro.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * 可以跟着手指乱滚的surface view
 */
public class MoveWithFingerSurfaceView extends SurfaceView {

    /**
     * downX and downY are the raw screen point at DOWN.
     */
    private int downX,downY,lastX,lastY;

    private float downTranslationX, downTranslationY;

    /**
     * A distance in pixels compared with the finger's travel at UP.
     */
    private int moveThreshold = 20;

    public MoveWithFingerSurfaceView(Context context) {
        this(context, null);
    }

    public MoveWithFingerSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoveWithFingerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void moveHorizontally(int deltaX){
        // Each MOVE starts a new animator with the default duration, animating from the current
        // translation to the target.
        ObjectAnimator xAni = ObjectAnimator.ofFloat(this, "translationX", deltaX);
        xAni.start();
    }

    private void moveVertically(int deltaY){
        ObjectAnimator yAni = ObjectAnimator.ofFloat(this, "translationY", deltaY);
        yAni.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Raw coordinates are screen-based, so the view moving under the finger does not shift
        // them; the int cast drops fractions.
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = eventX;
                downY = eventY;
                // Saving the translation lets each new drag continue from wherever the last one
                // left the view.
                downTranslationX = getTranslationX();
                downTranslationY = getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The target is the translation at touch down plus the distance moved since then.
                int deltaX = (int) (downTranslationX + eventX - downX);
                // Example: downTranslationY 0 and a finger moving from raw y 500 to 440 give a
                // target of -60, moving the view 60 px up.
                int deltaY = (int) (downTranslationY + eventY - downY);
                // ofFloat with one value animates from the current translation to the target, so
                // the offset follows the running sum of the gesture.
                moveHorizontally(deltaX);
                moveVertically(deltaY);
                break;
            case MotionEvent.ACTION_UP:
                    int distanceX = Math.abs(eventX - downX);
                    int distanceY = Math.abs(eventY - downY);
                    if(distanceX >moveThreshold || distanceY > moveThreshold)
                        return true;
                    else
                        return true;
                default:
                    // Other actions are consumed without recording a position.
                    return true;
        }
        // Reached only after DOWN or MOVE, since the other cases return first.
        lastX = eventX;
        lastY = eventY;
        return true;

    }

}
