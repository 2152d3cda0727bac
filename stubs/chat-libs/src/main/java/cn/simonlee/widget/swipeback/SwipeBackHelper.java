// Stand-in for cn.simonlee.widget.swipeback.SwipeBackHelper (JitPack only, not served): fed every
// touch of an activity (dispatchTouchEvent(event) from the activity's own); a drag that starts at
// the left edge slides the activity's content to the right, and releasing past a third of the width
// finishes the activity (otherwise the content slides back).
package cn.simonlee.widget.swipeback;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeBackHelper {
    private final Activity activity;
    private final float edgeSize;
    private final float touchSlop;
    private boolean enabled = true;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        this.edgeSize = 24 * density;
        this.touchSlop = 8 * density;
    }

    public boolean isSwipeBackEnabled() {
        return enabled;
    }

    private View content() {
        View decor = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        if (decor instanceof ViewGroup && ((ViewGroup) decor).getChildCount() > 0) {
            return ((ViewGroup) decor).getChildAt(0);
        }
        return decor;
    }

    /** Feeds one touch event; returns true while a swipe is being dragged. */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!enabled || event == null) {
            return false;
        }
        View content = content();
        if (content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = event.getX() <= edgeSize;
                dragging = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging) {
                    if (dx > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                    } else if (Math.abs(dy) > touchSlop) {
                        tracking = false;
                    }
                }
                if (dragging) {
                    content.setTranslationX(Math.max(0, dx));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float moved = content.getTranslationX();
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && moved > content.getWidth() / 3f) {
                        content.animate().translationX(content.getWidth()).setDuration(150).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                                activity.overridePendingTransition(0, 0);
                            }
                        }).start();
                    } else {
                        content.animate().translationX(0).setDuration(150).start();
                    }
                }
                tracking = false;
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }
}
