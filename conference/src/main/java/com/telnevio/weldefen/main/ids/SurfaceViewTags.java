/*
 * Exposes two R.id resource values as named constants so other classes can refer to them.
 */
package com.telnevio.weldefen.main.ids;

import com.telnevio.weldefen.main.R;

public class SurfaceViewTags {

    public static final int codeTag = R.id.surfaceview_tag_code;

    public static final int videoTrackTag = R.id.surfaceview_tag_video_track;

}
