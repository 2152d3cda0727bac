/*
 * Serializable Gson model of a company's certification state: an auth value, a type and an href
 * link.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 公司认证
 */
public class CompanyAuth implements Serializable {

    private static final long serialVersionUID = 7666738868270426988L;

    /**
     * auth and type are ints and stay 0 when absent. href has package access, not private, so
     * same-package code can read it without the getter.
     */
    @SerializedName("auth")
    private int auth;
    @SerializedName("href")
    String href;
    @SerializedName("type")
    private int type;


    public int getAuth() {
        return auth;
    }

    public String getHref() {
        return href;
    }

    public int getType() {
        return type;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setType(int type) {
        this.type = type;
    }
}
