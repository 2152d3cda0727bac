/*
 * Runnable that starts phone login with the entered code. It passes the presenter, activity and
 * login parameters from the fragment, and the stored uuid from AccountMemory.
 */
package com.telnevio.weldefen.main.vp.verify;

import com.telnevio.weldefen.main.data.account.AccountMemory;

class DelayedLoginTask implements Runnable {
    final CodeInputListener codeListener;
    final  String code;
    DelayedLoginTask(CodeInputListener codeInputListener, String code) {
        this.codeListener = codeInputListener;
        this.code = code;
    }

    @Override
    public void run() {
        // These values are read when the task runs, not when it was posted, so they reflect the
        // fragment's state 500 ms after input.
        codeListener.fragment.getPresenter().phoneLogin(codeListener.fragment.getActivity(),
                codeListener.fragment.loginParams , code, AccountMemory.getInstance().getUuid());
    }
}
