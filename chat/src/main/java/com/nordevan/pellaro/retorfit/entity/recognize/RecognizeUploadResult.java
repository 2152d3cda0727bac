/*
 * Holds the speech-to-text service's upload answer as Gson reads it: an int code, a note and a
 * nested data object whose file_id key fills fileId.
 */
package com.nordevan.pellaro.retorfit.entity.recognize;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of an upload to the speech-to-text service: code 1 = accepted, data.fileId = the id to poll.
 */
public class RecognizeUploadResult {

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

    public static class Data {
        /**
         * Mapped from file_id; this is the id RecognizeApi.getAnswer takes to poll for the text.
         */
        @SerializedName("file_id")
        private String fileId;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }
    }
}
