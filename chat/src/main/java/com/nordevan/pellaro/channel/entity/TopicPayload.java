/*
 * Holds one Topic in its data field, read and set through plain accessors.
 */
package com.nordevan.pellaro.channel.entity;

import java.io.Serializable;

public class TopicPayload implements Serializable {
    private Topic data;

    public Topic getData() {
        return data;
    }

    public void setData(Topic data) {
        this.data = data;
    }
}
