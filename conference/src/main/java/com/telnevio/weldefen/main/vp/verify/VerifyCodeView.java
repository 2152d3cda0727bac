/*
 * Callbacks the presenter uses to report phone login and SMS sending results to the verify-code
 * screen.
 */
package com.telnevio.weldefen.main.vp.verify;

import com.telnevio.core.base.BaseView;

/**
 * @Description: 登录、注册的接口
 */
public interface VerifyCodeView extends BaseView {

    void onPhoneLoginSuccess();

    void onPhoneLoginFailed(String message);

    void onSendSmsSuccess();

    void onSendSmsFailed(String message);

}
