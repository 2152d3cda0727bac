/*
 * Connects the pull-to-refresh frame to the conference list. A pull-down calls the presenter's
 * pullDown with the hosting activity, while loading more is turned down. Whether a refresh may
 * start is judged on the fragment's recycler view rather than on the content view the frame passes
 * in.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import android.view.View;

import com.telnevio.core.utils.Logger;

import in.srain.cube.views.ptr.PtrFrameLayout;

class ConferenceListPtrHandler extends in.srain.cube.views.ptr.PtrDefaultHandler {
    final LoggedHomeFragment fragment;

    ConferenceListPtrHandler(LoggedHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMoreBegin(PtrFrameLayout frame) {
        Logger.info(fragment.tag, "onLoadMoreBegin");
        fragment.getPresenter().onPullUpDone(fragment.getActivity());
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The content argument is ignored. fragment.recyclerView is checked instead, so the
        // recycler view decides whether the frame can start a pull.
        return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, fragment.recyclerView, header);
    }

    /**
     * A pull-down starts pullDown. It logs "onLoadMoreBegin", the same text that onLoadMoreBegin
     * logs.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        Logger.info(fragment.tag, "onLoadMoreBegin");
        fragment.getPresenter().pullDown(fragment.getActivity());
    }

    /**
     * Always returns false, whatever state the views are in.
     */
    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
        return false;
    }
}
