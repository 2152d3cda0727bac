// Stand-in for in.srain.cube.views.ptr.PtrHandler (the pull-to-refresh library with load-more, not
// served): what the frame layout asks before a pull down and tells when one is released.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

    /** Whether a pull down may start now; header is the frame's header view. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** A pull down was released far enough: the header shows until the caller's refreshComplete. */
    void onRefreshBegin(PtrFrameLayout frame);
}
