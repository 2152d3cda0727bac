/*
 * Stores a user's account name, unique code and VIP flag as a Serializable value object.
 */
package com.nordevan.pellaro.model;

import java.io.Serializable;

/**
 * 用户账号信息
 */
public class UserAccount implements Serializable {

    /**
     * The VIP flag is an int rather than a boolean, so callers compare it against numeric values.
     */
    private int isVip;//是否为VIP用户
    private String userAccount;//用户账号
    private String userCode;//用户唯一标识


    public int getIsVip() {
        return isVip;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getUserCode() {
        return userCode;
    }


    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
