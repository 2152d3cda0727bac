/*
 * Timer callback that toggles the top and bottom bars with a simulated screen tap through the
 * layout controller when they count as visible. It does nothing while a finger is still on the
 * screen.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.conference.handler.TimeoutTimer;

class ShowHideBarCallback implements TimeoutTimer.TimeoutListener {

	final InConfPresenter presenter;

	ShowHideBarCallback(InConfPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onTimeout() {
		Logger.info(
				presenter.tag, "checkShowHideBar()");
		if (presenter.fingerDown) {
			Logger.warn(
					presenter.tag, "checkShowHideBar() isFingerOnScreen is true");
		} else {
			boolean isNoVideoLayoutShown = presenter.view.isNoVideoLayoutShown();
			boolean isVisible;
			// While the no-video layout is shown, the controller's isShown is read inverted, so a
			// false isShown counts as visible and leads to clickScreen.
			if (isNoVideoLayoutShown) {
				isVisible = !presenter.getLayoutController().isShown();
			} else {
				isVisible = presenter.getLayoutController().isShown();
			}
			if (isVisible) {
				presenter.getLayoutController().clickScreen();
			}
		}
	}
}
