// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): the doodle view's touch
// detector: hands touches and pinches to its gesture listener (DoodleOnTouchGestureListener).
package cn.hzw.doodle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class DoodleTouchDetector implements cn.hzw.doodle.core.IDoodleTouchDetector {
    private final DoodleOnTouchGestureListener listener;
    private final ScaleGestureDetector scaleDetector;

    public DoodleTouchDetector(Context context, final DoodleOnTouchGestureListener listener) {
        this.listener = listener;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return listener.onTouch(event);
    }
}
