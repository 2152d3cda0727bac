/*
 * Holds one discuss_id string behind a plain getter and setter.
 */
package com.nordevan.pellaro.channel.entity;

public class CreateDiscussPayload {
    private String discuss_id;

    public String getDiscuss_id() {
        return discuss_id;
    }

    public void setDiscuss_id(String discuss_id) {
        this.discuss_id = discuss_id;
    }
}
