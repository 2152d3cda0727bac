/*
 * Carries the user's edited profile fields to listeners. Each constructor copies code into
 * userCode and username into both userName and name, so every alias field reads the same value.
 */
package com.nordevan.pellaro.event;

/**
 * Posted when the user's own name / phone / email was edited.
 */
public class EBModifyUserInfo {

    public String code;
    public String username;
    public String telephone;
    public String email;
    /**
     * userCode, userName and name are copies taken only at construction. Changing code or username
     * afterwards does not update them.
     */
    public String userCode;
    public String userName;
    public String name;

    /**
     * The three-argument form leaves email null, so getEmail returns null for these events.
     */
    public EBModifyUserInfo(String code, String username, String telephone) {
        this.code = code;
        this.username = username;
        this.telephone = telephone;
        this.userCode = code;
        this.userName = username;
        this.name = username;
    }

    public EBModifyUserInfo(String code, String username, String telephone, String email) {
        this.code = code;
        this.username = username;
        this.telephone = telephone;
        this.email = email;
        this.userCode = code;
        this.userName = username;
        this.name = username;
    }

    public String getCode() {
        return code;
    }

    public String getUsername() {
        return username;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }

}
