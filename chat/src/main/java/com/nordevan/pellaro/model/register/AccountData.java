/*
 * Gson target for an account-check response. It maps the is_exist and is_vip keys to integer
 * fields, which stay 0 when a key is absent.
 */
package com.nordevan.pellaro.model.register;

import com.google.gson.annotations.SerializedName;

/**
 * 校验账号的返回数据信息
 */
public class AccountData {
    @SerializedName("is_exist")
    private int is_exist;
    @SerializedName("is_vip")
    private int is_vip;

    public int getIs_exist() {
        return is_exist;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_exist(int u_exist) {
        this.is_exist = u_exist;
    }

    public void setIs_vip(int u_type) {
        this.is_vip = u_type;
    }
}
