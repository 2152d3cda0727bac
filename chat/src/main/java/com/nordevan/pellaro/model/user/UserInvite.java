/*
 * Gson target that maps the is_valid response key to an int, which stays 0 when the key is
 * missing.
 */
package com.nordevan.pellaro.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInvite implements Serializable {
    @SerializedName("is_valid")
    int is_valid;

    public int isIs_valid() {
        return is_valid;
    }

    public void setIs_valid(int is_valid) {
        this.is_valid = is_valid;
    }
}
