/*
 * Implements the view contract by writing into PersonalInfoFragment's package-visible widgets and
 * its loading dialog. Loading feedback is shared across the upload flow: showMessage opens the
 * fragment's loading dialog, and hideLoading, onModifyAvatarSuccess and onModifyAvatarFailed each
 * dismiss it.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.telnevio.core.utils.ImageLoader;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.util.ToastUtil;

class PersonalInfoViewImpl implements PersonalInfoView {
    final PersonalInfoFragment fragment;

    PersonalInfoViewImpl(PersonalInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onModifyAvatarSuccess(String headUrl) {
        Logger.d(fragment.tag, "modifyAvatarSuccess headUrl=" + headUrl);
        // Only closes the dialog; the new picture reaches the image view through the RefreshEvent
        // posted by UploadHeadCallback.
        fragment.dismissLoading();
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    @Override
    public void showMessage(String message) {
        // The message becomes the loading dialog's text rather than a toast, so each call needs a
        // later dismissal.
        fragment.showLoadingDialog(message);
    }

    @Override
    public Activity getHostActivity() {
        return fragment.getActivity();
    }

    @Override
    public void showAvatar(String avatarURL) {
        Logger.d(fragment.tag, "showAvatar head=" + avatarURL);
        int dpBestWidth = 0;
        int dpBestHeight = 0;
        // The same default head drawable serves as the placeholder while loading and as the
        // fallback when loading fails.
        Drawable loadingDrawable = fragment.getResources().getDrawable(R.drawable.ic_account_default_head);
        Drawable errorDrawable = fragment.getResources().getDrawable(R.drawable.ic_account_default_head);
        ImageLoader.loadWithPlaceholder(fragment.avatarImage, avatarURL, dpBestWidth, dpBestHeight, loadingDrawable, errorDrawable);
    }

    @Override
    public void showPhoneNumber(String phoneNumber) {
        Logger.d(fragment.tag, "showPhoneNumber phoneNumber=" + phoneNumber);
        fragment.phoneNumberText.setText(phoneNumber);
    }

    @Override
    public void setPhoneNumberLayoutVisible(boolean visible) {
        Logger.d(fragment.tag, "setPhoneNumberLayoutVisible visible=" + visible);
        // The account security label and the phone row follow the same flag, so they are always
        // shown or hidden together.
        fragment.accountSecurityText.setVisibility(visible ? View.VISIBLE : View.GONE);
        fragment.phoneNumberLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finishPage() {
        Logger.d(fragment.tag, "finishPage");
        fragment.getActivity().finish();
    }

    @Override
    public void showNickname(String nickname) {
        Logger.d(fragment.tag, "showNickname nickname=" + nickname);
        fragment.nicknameText.setText(nickname);
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void onModifyAvatarFailed(String errorMsg) {
        Logger.d(fragment.tag, "modifyAvatarFailed errorMsg=" + errorMsg);
        fragment.dismissLoading();
        // A fixed failure toast is shown; errorMsg is only logged.
        ToastUtil.showToastRes(R.string.modify_head_failed);
    }
}
