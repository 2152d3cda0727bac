/*
 * Serializable bundle of registration or login input that is passed between screens: an integer
 * account type, an email address, or a phone number with its country code, plus the password.
 * Fields are set one by one and read back unchanged. Nothing here checks whether the email or the
 * phone number is filled.
 */
package com.nordevan.pellaro.model.register;

import java.io.Serializable;

/**
 * 类描述：传递注册登录页面数据的实体类
 */

public class LoginVerifyData implements Serializable {
    private static final long serialVersionUID = 2276627801747399830L;
    /**
     * Plain int; callers decide what each value means.
     */
    private int accountType;
    private String email;
    private String phoneNumber;
    private String psw;

    private String countryCode;

    public int getAccountType() {
        return accountType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPsw() {
        return psw;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }
}
