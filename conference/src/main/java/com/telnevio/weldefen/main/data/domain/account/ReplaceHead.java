package com.telnevio.weldefen.main.data.domain.account;

import java.io.Serializable;

/**
 * Payload of the change-avatar call: the url of the stored head image.
 */
public class ReplaceHead implements Serializable {

    private static final long serialVersionUID = 5402318855236645317L;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
