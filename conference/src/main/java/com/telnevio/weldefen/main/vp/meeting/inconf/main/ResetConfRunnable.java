/*
 * Resets the conference display when run. With the view attached, it clears the full-screen video
 * and the participant list, resets the media session, then refreshes the media state with false.
 * Without a view it does nothing.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.telnevio.weldefen.main.media.MediaSessionManager;

class ResetConfRunnable implements Runnable {

	final InConfPresenter presenter;

	ResetConfRunnable(InConfPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void run() {
		if (presenter.isViewAttached()) {
			presenter.view.clearFullScreenSurfaceView();
			presenter.view.clearParticipantAdapter();
			MediaSessionManager.getInstance().getSession().reset();
			presenter.refreshMediaState(false);
		}
	}
}
