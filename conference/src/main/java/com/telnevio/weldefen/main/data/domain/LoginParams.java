/*
 * Serializable holder that names a target page through the int to, either NOT_TO_ANY_PAGE or
 * TO_CREATE_MEETING_PAGE. It also holds a country code and phone number that stay null until set.
 * LOGIN_PARAMS is a key string kept with the class.
 */
package com.telnevio.weldefen.main.data.domain;

import java.io.Serializable;

public class LoginParams implements Serializable {

    private static final long serialVersionUID = -1604235652314772970L;

    public static final String LOGIN_PARAMS = "login_params";

    public static final int NOT_TO_ANY_PAGE = 0;    // 不跳转到
    public static final int TO_CREATE_MEETING_PAGE = 1; // 转到会议设置页面

    private int to;

    private String countryCode;
    private String phoneNumber;

    /**
     * The target must be given at construction and is stored without checking it against the two
     * constants.
     */
    public LoginParams(int to) {
        this.to = to;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getTo() {
        return to;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
