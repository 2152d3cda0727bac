// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): what the doodle view hands its touches to (IDoodleTouchDetector).
package cn.hzw.doodle.a;

import android.view.MotionEvent;

public interface h {
    boolean onTouchEvent(MotionEvent event);
}
