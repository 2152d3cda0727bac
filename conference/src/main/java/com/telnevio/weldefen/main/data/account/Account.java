/*
 * A plain serializable bean: each field has one getter and one setter that read or replace it with
 * no checks. Any value, null included, is stored exactly as given.
 */
package com.telnevio.weldefen.main.data.account;

import java.io.Serializable;

/**
 * The account of this app user: the payload of every login and user-info call, and the object
 * AccountStorage keeps on disk. loginState: 0 logged out, 1 visitor, 2 logged in by phone.
 */
public class Account implements Serializable {

    /**
     * Java serialization rejects a stream whose serialVersionUID differs from this one. Changing
     * it makes earlier serialized Accounts unreadable.
     */
    private static final long serialVersionUID = 3521780410923498021L;

    private String code;
    private String username;
    private String phone;
    private String avatar;
    private String userConferenceId;
    private String password;
    private String token;
    private String uuid;
    /**
     * A new Account starts at 0, the logged-out value in the class comment, until setLoginState is
     * called.
     */
    private int loginState;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserConferenceId() {
        return userConferenceId;
    }

    public void setUserConferenceId(String userConferenceId) {
        this.userConferenceId = userConferenceId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    @Override
    public String toString() {
        // Leaves out avatar, password, token and uuid, so logging an Account does not print them.
        return "Account{code='" + code + "', username='" + username + "', phone='" + phone
                + "', userConferenceId='" + userConferenceId + "', loginState=" + loginState + "}";
    }
}
