/*
 * Holds the token returned under the JSON key validate_token. Because @SerializedName fixes the
 * key, renaming the field does not change what JSON it reads.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description:合并邮箱校验手机验证请求返回类
 */

public class VerifyPayload implements Serializable {

    private static final long serialVersionUID = -4690043166817919802L;

    @SerializedName("validate_token")
    private String validataToken;

    public String getValidataToken() {
        return validataToken;
    }

    public void setValidataToken(String validataToken) {
        this.validataToken = validataToken;
    }
}
