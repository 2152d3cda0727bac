package com.nordevan.pellaro.event;

/** The server refused an upload because the drive has no space left; msg is the server's message. */
public class CloudDiskFullEvent {
    private String msg;

    public CloudDiskFullEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() { return msg; }
}
