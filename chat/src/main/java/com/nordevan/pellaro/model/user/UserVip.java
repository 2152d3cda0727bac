/*
 * Gson target that maps the is_vip response key to an int, which is 0 when the key is absent.
 */
package com.nordevan.pellaro.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserVip implements Serializable {
    @SerializedName("is_vip")
    int is_vip;

    public int isIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }
}
