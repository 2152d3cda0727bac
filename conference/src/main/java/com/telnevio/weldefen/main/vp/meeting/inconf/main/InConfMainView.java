/*
 * Lists the calls the in-conference presenter makes on its page. InConfMainViewImpl implements
 * them on top of InConfMainFragment, so the presenter can read widget state, get raw views for
 * layout work, and push titles, icons, switch states and connection and join results without
 * touching the fragment. States such as mute and speaker values, and icon resource ids, cross this
 * interface as plain ints.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.app.Activity;
import android.view.View;

import com.zendanex.sdk.listener.ConnectionStateListener;
import com.telnevio.core.base.BaseView;
import com.telnevio.weldefen.main.widget.SurfaceViewRendererWrapper;

import java.util.List;
import java.util.Map;

import org.zendanex.droid.lib.model.Me;

public interface InConfMainView extends BaseView {

	void exitConferenceFailed(String errorMsg);

	View getAudioView();

	/**
	 * The implementation returns the value last stored on the speaker button, or -1 when none is
	 * stored.
	 */
	int getSpeakerSwitchState();

	boolean isVideoSwitchChecked();

	View getMicView();

	View getNoVideoLayoutView();

	void clearFullScreenSurfaceView();

	void clearParticipantAdapter();

	View getTopBarView();

	View getBottomBarView();

	void onConnectionStateChanged(ConnectionStateListener.ConnectionState newState);

	void showHeadUrl(String headUrl, boolean showHostTab);

	void updateParticipants(List<String> participants, int confRole);

	void onJoinSuccess(Me me);

	void onCameraInProgress(boolean cameraGoing);

	Activity getHostActivity();

	void showTitleBarTitle(String title, int sizeOfParticipants);

	/**
	 * The implementation returns null while no participant adapter exists.
	 */
	Map<String, String> getParticipantStates();

	void setSpeakerIcon(int speakerResId);

	void showName(String name);

	void setSpeakerSwitchClickable(boolean clickable);

	View getCameraSwitchView();

	View getSwitchView();

	void setMuteIcon(int muteResId);

	void onRejoinFailed();

	void changeMuteSwitch(int newMute);

	void changeVideoSwitch(boolean enableCam);

	void setConfInviteVisible(int visible);

	void showHostName(String hostName);

	void setMuteSwitchClickable(boolean clickable);

	void changeSpeakerSwitch(int voiceState);

	SurfaceViewRendererWrapper getFullScreenSurfaceView();

	void showSubtitle(String subtitle);

	void setChangeVideoSwitchClickable(boolean clickable);

	void exitConferenceSuccess(boolean status);

	boolean isNoVideoLayoutShown();

	void showTitleBarInviteId(String inviteId);

	void showReconnectDialog();

	View getRootView();
}
