package com.nordevan.pellaro.event;

/**
 * The result of a scan started by a web page (JS bridge): the page's callback function, the picture path and the
 * recognised text. fromScan is true when the scanner was left without a picture.
 */
public class FilePathCallbackEvent {
    private boolean fromScan;
    private String function;
    private String path;
    private String ocrResult;
    private String id;

    public FilePathCallbackEvent(boolean fromScan, String function, String path, String ocrResult) {
        this.fromScan = fromScan;
        this.function = function;
        this.path = path;
        this.ocrResult = ocrResult;
        this.id = path == null ? null : new java.io.File(path).getName();
    }

    /** Names the result for the page: the picture's file name unless set. */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public boolean isFromScan() { return fromScan; }
    public String getFunction() { return function; }
    public String getPath() { return path; }
    public String getOcrResult() { return ocrResult; }

    /** Leave the whole scan / OCR flow: every screen of it closes. */
    public static class BackOutOcrEvent {
    }
}
