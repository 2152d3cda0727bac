/*
 * Abstract app-bar offset listener that holds only an enum of expanded, collapsed and in-between
 * states.
 */
package com.example.gsyvideoplayer.listener;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,       //展开
        COLLAPSED,      //折叠
        IDLE            //中间状态
    }

}
