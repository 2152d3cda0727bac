/*
 * Holds a speech-to-text poll answer as Gson reads it: an int code, a note and a nested data
 * object with the answer text.
 */
package com.nordevan.pellaro.retorfit.entity.recognize;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a speech-to-text poll: code 1 = finished (data.answer = the text), -1 = failed, other = still working.
 */
public class RecognizeGetAnswer {

    private int code;
    private String note;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getNote() {
        return note;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * getData() returns null when the JSON has no data key, so check it before reading the answer.
     */
    public static class Data {
        @SerializedName("answer")
        private String answer;

        public String getAnswer() {
            return answer;
        }

    }
}
