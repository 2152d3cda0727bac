/*
 * Carries a single web-app authorization result, which reads as false if it was never set.
 */
package com.nordevan.pellaro.model;

public class WebAppAuthResult {
    private boolean auth_result;

    public boolean isAuth_result() {
        return auth_result;
    }

    public void setAuth_result(boolean auth_result) {
        this.auth_result = auth_result;
    }
}
