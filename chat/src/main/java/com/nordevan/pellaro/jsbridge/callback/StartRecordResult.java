package com.nordevan.pellaro.jsbridge.callback;

import com.nordevan.pellaro.utils.GsonHelper;

/**
 * The answer to a web page's startRecord: code 0 = recording, below 0 = why not; as JSON
 * {"code","msg"} for the page's callback.
 */
public class StartRecordResult {
    private int code;
    private String msg;

    public StartRecordResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return GsonHelper.getInstance().toJson(this);
    }
}
