package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.telnevio.core.base.BasePresenterContract;

/**
 * Declares nothing of its own; it only extends BasePresenterContract.
 */
public interface InConfMainBaseView extends BasePresenterContract {
}
