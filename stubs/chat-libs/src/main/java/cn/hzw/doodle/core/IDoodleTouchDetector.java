// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): what the doodle view hands its touches to.
package cn.hzw.doodle.core;

import android.view.MotionEvent;

public interface IDoodleTouchDetector {
    boolean onTouchEvent(MotionEvent event);
}
