package com.nordevan.pellaro.jsbridge.callback;

import android.text.TextUtils;

import com.nordevan.pellaro.utils.GsonHelper;

/**
 * The answer to a web page's stopRecord (or stopRecordAndRecognize): code 0 = done, with the
 * result (the recorded file's path, or the recognised text); below 0 = why not. As JSON
 * {"code","msg","result"} for the page's callback.
 */
public class StopRecordResult {
    private int code;
    private String msg;
    private String result;

    public StopRecordResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public StopRecordResult(int code, String msg, String result) {
        this.code = code;
        this.msg = msg;
        this.result = result;
    }

    /** Reads the JSON that toString wrote; null for an empty or broken text. */
    public static StopRecordResult toEntity(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonHelper.getInstance().fromJson(json, StopRecordResult.class);
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return GsonHelper.getInstance().toJson(this);
    }
}
