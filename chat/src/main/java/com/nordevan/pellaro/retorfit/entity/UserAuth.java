/*
 * Carries one integer read from the JSON key "auth"; it stays 0 when the key is absent.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * app用户权限对象
 */

public class UserAuth implements Serializable {

    @SerializedName("auth")
    private int Auth;

    public int getAuth() {
        return Auth;
    }

    public void setAuth(int auth) {
        Auth = auth;
    }
}
