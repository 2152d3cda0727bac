/*
 * Posted by showNickName: focuses the fragment's nickname field, then opens the keyboard for it
 * using the view implementation's activity.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo.nickname;

class FocusRequestRunnable implements Runnable {

    final NickNameViewImpl viewImpl;

    FocusRequestRunnable(NickNameViewImpl viewImpl){
        this.viewImpl = viewImpl;
    }

    @Override
    public void run() {
        viewImpl.fragment.nickNameEdit.requestFocus();
        viewImpl.fragment.showKeyboard(viewImpl.fragment.nickNameEdit, viewImpl.getActivity());
    }
}
