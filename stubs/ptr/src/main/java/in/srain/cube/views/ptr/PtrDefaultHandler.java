// Stand-in for in.srain.cube.views.ptr.PtrDefaultHandler (the pull-to-refresh library with load-more,
// not served): a handler that also loads more on a pull up at the content's end, and the checks
// whether a content view stands at its top or at its end.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

    /** Whether a pull up may start now; footer is the frame's footer view. */
    public abstract boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    /** A pull up was released far enough: the footer shows until the caller's refreshComplete. */
    public abstract void onLoadMoreBegin(PtrFrameLayout frame);

    /** True when the content cannot scroll further up (it shows its top). */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }

    /** True when the content cannot scroll further down (it shows its end). */
    public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
        return content != null && !content.canScrollVertically(1);
    }
}
