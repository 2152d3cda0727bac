/*
 * Carries out the presenter's view calls by working directly on fields of InConfMainFragment.
 * Getters hand out the fragment's widgets, setters change icons, text, visibility and
 * clickability, and several calls forward to the fragment's controller: rejoin, voice checking and
 * the disconnected dialog. Widget tags carry state between calls. changeSpeakerSwitch stores the
 * voice state that getSpeakerSwitchState reads back, and changeMuteSwitch stores the mute value on
 * the mute button.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zendanex.sdk.listener.ConnectionStateListener;
import com.telnevio.core.utils.ImageLoader;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.util.ToastUtils;
import com.telnevio.weldefen.main.widget.SurfaceViewRendererWrapper;

import java.util.List;
import java.util.Map;

import org.zendanex.droid.lib.model.Me;

class InConfMainViewImpl implements InConfMainView {

	final InConfMainFragment fragment;

	InConfMainViewImpl(InConfMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void exitConferenceFailed(String errorMsg) {
		Logger.info(
				fragment.tag, "exitConferenceFailed errorMsg=" + errorMsg);
		fragment.dismissLoading();
	}

	@Override
	public View getAudioView() {
		return fragment.showHideParticipantIcon;
	}

	/**
	 * Falls back to -1 when the button is missing or its tag is not an Integer, for example before
	 * changeSpeakerSwitch has run once.
	 */
	@Override
	public int getSpeakerSwitchState() {
		Object tag;
		if (fragment.speakerButton != null) {
			tag = fragment.speakerButton.getTag();
		} else {
			tag = null;
		}
		if (tag != null && tag instanceof Integer) {
			return (int) tag;
		} else {
			return -1;
		}
	}

	@Override
	public boolean isVideoSwitchChecked() {
		Logger.info(
				fragment.tag, "isVideoOpenButtonChecked");
		return fragment.videoOpenButton.getChecked();
	}

	@Override
	public View getMicView() {
		return fragment.bottomBar;
	}

	@Override
	public View getNoVideoLayoutView() {
		return fragment.noVideoLayout;
	}

	@Override
	public void clearFullScreenSurfaceView() {
		Logger.info(
				fragment.tag, "clearFullScreenSurfaceView");
		fragment.videoRenderer.clearImage();
	}

	/**
	 * Releases the adapter before dropping the reference. Afterwards updateParticipants skips its
	 * work and getParticipantStates returns null until a new adapter is set.
	 */
	@Override
	public void clearParticipantAdapter() {
		Logger.info(
				fragment.tag, "clearParticipantAdapter");
		if (fragment.participantAdapter != null) {
			fragment.participantAdapter.release();
		}
		fragment.participantAdapter = null;
	}

	@Override
	public View getTopBarView() {
		return fragment.belowArrowLayout;
	}

	@Override
	public View getBottomBarView() {
		return fragment.actionBar;
	}

	@Override
	public void hideLoading() {
		fragment.dismissLoading();
	}

	/**
	 * Only FAILURE and DISCONNECTED trigger a rejoin through the controller; every other state is
	 * just logged.
	 */
	@Override
	public void onConnectionStateChanged(ConnectionStateListener.ConnectionState newState) {
		Logger.info(
				fragment.tag, "onConnectionStateChanged state=" + newState);
		if (newState == ConnectionStateListener.ConnectionState.FAILURE
				|| (newState == ConnectionStateListener.ConnectionState.DISCONNECTED)) {
			fragment.getController().rejoin();
		}
	}

	/**
	 * Messages go into the fragment's loading dialog, so the text stays until hideLoading or
	 * dismissLoading runs.
	 */
	@Override
	public void showMessage(String string) {
		fragment.showLoadingDialog(string);
	}

	/**
	 * Both drawable arguments are the default head image, so every fallback shows the same
	 * picture.
	 */
	@Override
	public void showHeadUrl(String headUrl, boolean showHostTab) {
		Logger.info(
				fragment.tag, "showHeadUrl headUrl=" + headUrl + ",ifShowHostTab=" + showHostTab);
		fragment.hostAvatar.setIfShowBottomTab(showHostTab);
		ImageLoader.loadWithPlaceholder(
				fragment.hostAvatar,
				headUrl,
				0,
				0,
				fragment.getResources().getDrawable(R.drawable.ic_account_default_head),
				fragment.getResources().getDrawable(
						R.drawable.ic_account_default_head));
	}

	@Override
	public void updateParticipants(List<String> participants, int confRole) {
		if (fragment.participantAdapter != null) {
			fragment.participantAdapter.notifyParticipantItems(participants, confRole);
		}
	}

	@Override
	public void onJoinSuccess(Me me) {
		Logger.info(
				fragment.tag, "onJoinSuccess");
		fragment.getController().dealRejoinSuccess(fragment.getActivity());
	}

	@Override
	public void onCameraInProgress(boolean cameraGoing) {
		Logger.info(
				fragment.tag, "onCameraInProgress inProgress=" + cameraGoing);
		fragment.switchCameraLayout.setClickable(!cameraGoing);
	}

	@Override
	public Activity getHostActivity() {
		return fragment.getActivity();
	}

	/**
	 * Builds the title as the name followed by the count in parentheses. For example, "Weekly"
	 * with 5 participants gives "Weekly(5)". The count also goes to the controller when one
	 * exists, and middle ellipsizing keeps both ends visible when the text is too long.
	 */
	@Override
	public void showTitleBarTitle(String confName, int sizeOfOnlineParticipants) {
		Logger.info(
				fragment.tag, "showTitleBarTitle confName=" + confName + ",participantCount=" + sizeOfOnlineParticipants);
		String confTitleText = confName + "(" + sizeOfOnlineParticipants + ")";
		if (fragment.controller != null) {
			fragment.controller.updateParticipantCount(sizeOfOnlineParticipants);
		}
		fragment.midTitleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		fragment.midTitleText.setText(confTitleText);
	}

	@Override
	public Map<String, String> getParticipantStates() {
		if (fragment.participantAdapter == null) {
			return null;
		}
		return fragment.participantAdapter.getVisibleCodeMap(false);
	}

	/**
	 * A resource id of 0 hides the icon in the implementation.
	 */
	@Override
	public void setSpeakerIcon(int speakerResId) {
		fragment.netQualityLevelIcon.setVisibility(speakerResId == 0 ? View.GONE : View.VISIBLE);
		if (speakerResId == 0) {
			return;
		}
		fragment.netQualityLevelIcon.setImageResource(speakerResId);
	}

	@Override
	public void showName(String displayName) {
		Logger.info(
				fragment.tag, "showName name=" + displayName);
		if (fragment.hostNameText != null) {
			fragment.hostNameText.setText(displayName);
		}
	}

	@Override
	public void setSpeakerSwitchClickable(boolean clickable) {
		Logger.info(
				fragment.tag, "setSpeakerSwitchButtonClickable clickable=" + clickable);
		fragment.setSpeakerEnabled(clickable);
	}

	@Override
	public View getCameraSwitchView() {
		return fragment.participantRecyclerView;
	}

	@Override
	public View getSwitchView() {
		return fragment.showHideParticipantLayout;
	}

	/**
	 * An id of 0 or a missing mute button leaves the current icon unchanged, unlike
	 * setSpeakerIcon, which hides its icon on 0.
	 */
	@Override
	public void setMuteIcon(int muteResId) {
		if (muteResId == 0 || fragment.muteButton == null) {
			return;
		}
		fragment.muteButton.setNormalImg(muteResId);
	}

	@Override
	public void onRejoinFailed() {
		Logger.info(
				fragment.tag, "rejoinFailed");
		hideLoading();
		fragment.getController().showConferenceDisconnectedDialog((Context) fragment.getActivity(), (String) null);
	}

	/**
	 * Values 1, 2 and 3 check the mute button and stop voice checking. Every other value, such as
	 * 0, unchecks it and starts voice checking. The value is stored as the button's tag in either
	 * case.
	 */
	@Override
	public void changeMuteSwitch(int newMute) {
		Logger.info(
				fragment.tag, "changeMuteSwitch newMute=" + newMute);
		fragment.muteButton.setTag(newMute);
		if (newMute == 1
				|| (newMute == 2)
				|| (newMute == 3)) {
			fragment.muteButton.setCheckedState();
			// 关闭声音检测
			fragment.getController().stopCheckVoice();
		} else {
			fragment.muteButton.setUnCheckedState();
			// 开启声音检测
			fragment.getController().startCheckVoice();
		}
	}

	@Override
	public void changeVideoSwitch(boolean enableCam) {
		Logger.info(
				fragment.tag, "changeVideoSwitch enableVideo=" + enableCam);
		if (enableCam) {
			fragment.videoOpenButton.setCheckedState();
		} else {
			fragment.videoOpenButton.setUnCheckedState();
		}
		// The camera-switch area is shown only while video is enabled.
		fragment.switchCameraLayout.setVisibility(enableCam ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setConfInviteVisible(int visible) {
		Logger.info(
				fragment.tag, "setConfInviteVisible visible=" + visible);
		fragment.inviteLayout.setVisibility(visible);
	}

	@Override
	public void showHostName(String hostName) {
		Logger.info(
				fragment.tag, "showHostName name=" + hostName);
		fragment.hostNameText.setText(hostName);
	}

	@Override
	public void setMuteSwitchClickable(boolean clickable) {
		Logger.info(
				fragment.tag, "setMuteSwitchButtonClickable clickable=" + clickable);
		fragment.setMuteEnabled(clickable);
	}

	/**
	 * Maps voiceState 0, 1, 2 and 3 to the handset, speaker, bluetooth and earphone icons and
	 * toasts. The toast text is read only while the fragment is added, so a detached fragment gets
	 * the icon but no toast. Any other value changes neither the icon nor the toast but is still
	 * stored as the tag.
	 */
	@Override
	public void changeSpeakerSwitch(int voiceState) {
		Logger.info(
				fragment.tag, "changeSpeakerSwitch voiceState=" + voiceState);
		String toastStr = "";
		if (voiceState == 0) {
			if (fragment.isAdded()) {
				toastStr = fragment.getString(R.string.switch_to_handset);
			}
			fragment.speakerButton.setImageResource(R.drawable.ic_inconf_audio_headset);
		} else if (voiceState == 3) {
			if (fragment.isAdded()) {
				toastStr = fragment.getString(R.string.switch_to_earphone);
			}
			fragment.speakerButton.setImageResource(R.drawable.ic_inconf_audio_earphone);
		} else if (voiceState == 2) {
			if (fragment.isAdded()) {
				toastStr = fragment.getString(R.string.switch_to_bluetooth);
			}
			fragment.speakerButton.setImageResource(R.drawable.ic_inconf_audio_bluetooth);
		} else if (voiceState == 1) {
			if (fragment.isAdded()) {
				toastStr = fragment.getString(R.string.switch_to_speaker);
			}
			fragment.speakerButton.setImageResource(R.drawable.ic_inconf_audio_speaker);
		}
		if (!TextUtils.isEmpty(toastStr)) {
			ToastUtils.show(toastStr);
		}
		fragment.speakerButton.setTag(voiceState);
	}

	@Override
	public SurfaceViewRendererWrapper getFullScreenSurfaceView() {
		return fragment.videoRenderer;
	}

	@Override
	public void showSubtitle(String subtitle) {
		fragment.timeText.setText(subtitle);
	}

	@Override
	public void setChangeVideoSwitchClickable(boolean clickable) {
		Logger.info(
				fragment.tag, "setChangeVideoSwitchClickable clickable=" + clickable);
		fragment.switchCameraLayout.setClickable(clickable);
	}

	/**
	 * Loading is dismissed in every case. The activity is finished only when status is true, the
	 * activity exists and it is not already finishing.
	 */
	@Override
	public void exitConferenceSuccess(boolean status) {
		Logger.info(
				fragment.tag, "exitConferenceSuccess");
		fragment.dismissLoading();
		if (status) {
			if (fragment.getActivity() != null
					&& !fragment.getActivity().isFinishing()) {
				fragment.getActivity().finish();
			}
		}
	}

	/**
	 * View.isShown is true only when the layout and all its ancestors are visible and attached to
	 * a window.
	 */
	@Override
	public boolean isNoVideoLayoutShown() {
		boolean isShown = fragment.noVideoLayout.isShown();
		Logger.info(
				fragment.tag, "isNoVideoLayoutShown isShown=" + isShown);
		return isShown;
	}

	@Override
	public void showTitleBarInviteId(String inviteId) {
		Logger.info(
				fragment.tag, "showTitleBarInviteId inviteId=" + inviteId);
		fragment.underMidText.setText(inviteId);
	}

	/**
	 * Shows the reconnecting text only when the activity exists and is not finishing. Calls made
	 * while a loading dialog is already up do nothing.
	 */
	@Override
	public void showReconnectDialog() {
		Logger.info(
				fragment.tag, "showReconnectDialog");
		if (fragment.getActivity() != null
				&& !fragment.getActivity().isFinishing()) {
			if (!fragment.isLoading()) {
				showMessage(fragment.getString(R.string.weldefen_reconnecting));
			}
		}
	}

	@Override
	public View getRootView() {
		return fragment.titleBar;
	}
}
