/*
 * Adapts NickNameModifyFragment to NickNameModifyView by reaching into the fragment's fields and
 * dialogs. The presenter calls it to fill in the original name and to open or close the loading
 * dialog on save.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo.nickname;

import android.app.Activity;

class NickNameViewImpl implements NickNameModifyView {

    final NickNameModifyFragment fragment;

    NickNameViewImpl(NickNameModifyFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onSaveSuccess(String nickName) {
        fragment.dismissLoading();
        fragment.getActivity().finish();
    }

    @Override
    public void showNickName(String nickName) {
        // A null name leaves the field empty and originalNickName null.
        if (nickName != null) {
            fragment.originalNickName = nickName;
            fragment.nickNameEdit.setText(nickName);
        }
        // Posted through the fragment's handler, so focus and keyboard come after the current
        // message instead of during initView.
        fragment.getHandler().post(new FocusRequestRunnable(this));
    }

    @Override
    public void showMessage(String content) {
        fragment.showLoadingDialog(content);
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    public Activity getActivity() {
        return fragment.getActivity();
    }

    @Override
    public void onSaveFailed(String msg) {
        // Only closes the loading dialog; the message is not shown and the screen stays open for
        // another try.
        fragment.dismissLoading();
    }
}
