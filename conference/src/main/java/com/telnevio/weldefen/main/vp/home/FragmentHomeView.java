/*
 * Adapts a BaseHomeFragment to HomeView by forwarding each call to the fragment, and showMessage
 * puts the text in the fragment's loading dialog.
 */
package com.telnevio.weldefen.main.vp.home;

import android.app.Activity;

class FragmentHomeView implements HomeView {
    final BaseHomeFragment fragment;

    FragmentHomeView(BaseHomeFragment baseHomeFragment) {
        fragment = baseHomeFragment;
    }

    @Override
    public Activity getActivity() {
        return fragment.getActivity();
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    @Override
    public void showMessage(String text) {
        fragment.showLoadingDialog(text);
    }
}
