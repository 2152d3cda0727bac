/*
 * Home view contract: a BaseView that can also supply its activity.
 */
package com.telnevio.weldefen.main.vp.home;

import android.app.Activity;

import com.telnevio.core.base.BaseView;

public interface HomeView extends BaseView {

    //获取当前的上下文
    Activity getActivity();
}
