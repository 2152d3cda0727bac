/*
 * Wraps a single Discuss together with the forward_url and is_admin values that arrive alongside
 * it, behind plain accessors.
 */
package com.nordevan.pellaro.channel.entity;

import java.io.Serializable;

public class DiscussPayload implements Serializable {
    /**
     * 单个讨论的内容
     */
    private Discuss data;
    /**
     * Kept as a raw string; nothing here checks that it is a valid URL.
     */
    private String forward_url;
    private int is_admin;

    public Discuss getData() {
        return data;
    }

    public String getForward_url() {
        return forward_url;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public void setData(Discuss data) {
        this.data = data;
    }

    public void setForward_url(String forward_url) {
        this.forward_url = forward_url;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }
}
