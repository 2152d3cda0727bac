/*
 * Generic wrapper for network responses, holding a status, a message, a status_code and a payload
 * of type T. Gson fills the payload from the full parameterized type given at the call site. Both
 * status fields are ints and stay 0 when their keys are absent.
 */
package com.nordevan.pellaro.retorfit.entity;

import java.io.Serializable;

/**
 * Description : 网络请求通用Entity
 *
 */
public class BaseEntity<T> implements Serializable {
    private int status;
    private String msg;
    private T payload;
    private int status_code;

    public String getMsg() {
        return msg;
    }

    public T getPayload() {
        return payload;
    }

    public int getStatus() {
        return status;
    }

    public int getStatus_code() {
        return status_code;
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

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
