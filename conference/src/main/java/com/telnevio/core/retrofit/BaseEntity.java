/*
 * Serializable envelope for server replies that Gson fills from JSON. It maps "code" into status,
 * "message" into msg, and "payload" into the typed payload by field name. BusinessCallback chooses
 * how to handle a reply from status.
 */
package com.telnevio.core.retrofit;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <pre>
 *     desc   : 基础请求数据
 * </pre>
 */
public class BaseEntity<T> implements Serializable {

    @SerializedName("code")
    private int status;

    @SerializedName("message")
    private String msg;

    private T payload;

    public String getMsg() {
        return msg;
    }

    public T getPayload() {
        return payload;
    }

    public int getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
