// Stand-in for in.srain.cube.views.ptr.PtrClassicFrameLayout (the pull-to-refresh library with
// load-more, not served): the frame layout with its text header and footer, the header telling when
// the screen it is tied to last finished a refresh, and the footer shown or hidden on request.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ties the header's last-update time to this screen (by its class). */
    public void setLastUpdateTimeRelateObject(Object object) {
        lastUpdateKey = object.getClass().getName();
    }

    /** Shows or hides the footer ("Loading more…"). */
    public void setPtrClassicFooterVisible(boolean visible) {
        footer.setVisibility(visible ? VISIBLE : GONE);
    }
}
