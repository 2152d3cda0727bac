/*
 * Holds the parts of a web-login QR code and reports whether any of them is missing.
 */
package com.nordevan.pellaro.model;

import android.text.TextUtils;

/**
 * web登录二维码内容
 */
public class WebQrCodeContent {

    private String aeskey;
    private String id;
    private String platform;

    public String getAeskey() {
        return aeskey;
    }

    public String getId() {
        return id;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Returns true when any of the three fields is null or has length zero; for example, id "a",
     * an empty aeskey and platform "p" gives true.
     */
    public boolean isEmpty(){
        return TextUtils.isEmpty(id)||TextUtils.isEmpty(aeskey)||TextUtils.isEmpty(platform);
    }

    public void setAeskey(String aeskey) {
        this.aeskey = aeskey;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
