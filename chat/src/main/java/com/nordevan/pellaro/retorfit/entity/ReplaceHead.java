package com.nordevan.pellaro.retorfit.entity;

import java.io.Serializable;

/**
 * Answer of an avatar / logo upload: the new image's URL.
 */
public class ReplaceHead implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
