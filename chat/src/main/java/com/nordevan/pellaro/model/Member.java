/*
 * Reads a user's name, code, email, verification flag and avatar out of a JSON response and
 * exposes them through getters and setters. The nested user object is looked up under "user" first
 * and under "data" second.
 */
package com.nordevan.pellaro.model;

import org.json.JSONObject;

public class Member implements JsonSerializable {

    /**
     * VERIFY and NOT_VERIFY are the values expected in the verify field.
     */
    public static final int VERIFY = 1;
    public static final int NOT_VERIFY = 0;

    private String code;
    private String email;
    private String headUrl;
    private String userName;
    private int verify;

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getUserName() {
        return userName;
    }

    public int getVerify() {
        return verify;
    }

    @Override
    public void initizlize(JSONObject json) {
        // Falls back to the "data" object when there is no "user" object, so the same parser
        // serves responses shaped either way.
        JSONObject userSubJosn = json.optJSONObject("user");
        if (userSubJosn == null) {
            userSubJosn = json.optJSONObject("data");
        }
        // optString yields an empty string for a missing key, and optInt below yields 0, which
        // equals NOT_VERIFY, so an absent verify flag reads as not verified.
        userName = userSubJosn.optString("username");
        code = userSubJosn.optString("code");
        email = userSubJosn.optString("email");
        verify = userSubJosn.optInt("verify");
        headUrl = userSubJosn.optString("avatar");
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
