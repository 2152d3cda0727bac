// Stand-in for com.shuyu.gsyvideoplayer.utils.GSYVideoType (GSYVideoPlayer, not served): the
// global video scaling mode (0 default, 1 16:9, 2 4:3, 4 full, -4 full crop ...).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static void setShowType(int type) {
    }

}
