/*
 * Adapts the fragment to VerifyCodeView so presenter results reach the screen. A successful login
 * dismisses the loading dialog, then asks the presenter to move to the next page, post the login
 * event and post the close-login-page event, in that order. A failed login only logs and dismisses
 * the dialog. A successful SMS send restarts the resend countdown; a failed one is only logged.
 */
package com.telnevio.weldefen.main.vp.verify;

import com.telnevio.core.utils.Logger;

class VerifyCodeViewCallback implements VerifyCodeView {
    final VerifyCodeFragment fragment;

    VerifyCodeViewCallback(VerifyCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPhoneLoginSuccess() {
        Logger.info(fragment.tag, "phoneLoginSuccess");
        /* 取消对话框 */
        fragment.dismissLoading();

        /* 跳转页面 */
        fragment.getPresenter().goonJumpToPage(fragment.loginParams);

        /* 发送登录成功事件 */
        fragment.getPresenter().postLoginEvent();

        /* 发送 EBCloseLoginPage 事件, 关闭登录页面. */
        fragment.getPresenter().postCloseLoginPageEvent();
    }

    @Override
    public void onSendSmsFailed(String errorMsg) {
        Logger.info(fragment.tag, "sendSmsFailed errorMsg=" + errorMsg);
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    @Override
    public void showMessage(String message) {
        // The message is shown inside the loading dialog rather than as a separate notice.
        fragment.showLoadingDialog(message);
    }

    @Override
    public void onSendSmsSuccess() {
        Logger.info(fragment.tag, "sendSmsSuccess");
        /* 开启重发计时器 */
        fragment.startResendTimer();
    }

    @Override
    public void onPhoneLoginFailed(String errorMsg) {
        Logger.info(fragment.tag, "phoneLoginFailed errorMsg=" + errorMsg);
        /* 取消对话框 */
        fragment.dismissLoading();
    }
}
