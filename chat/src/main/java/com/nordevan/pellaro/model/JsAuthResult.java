/*
 * Result holder for an authentication step: a success flag that defaults to false and an error
 * message that stays null unless set.
 */
package com.nordevan.pellaro.model;

/**
 * Description: 认证模块结果
 */
public class JsAuthResult {
    /**是否认证成功*/
    private boolean isSuccess;
    /**错误信息*/
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
