package com.nordevan.pellaro.event.ocr;

/** The OCR flow's scan result for a web page; the same event as {@link com.nordevan.pellaro.event.FilePathCallbackEvent}. */
public class FilePathCallbackEvent extends com.nordevan.pellaro.event.FilePathCallbackEvent {
    public FilePathCallbackEvent(boolean fromScan, String function, String path, String ocrResult) {
        super(fromScan, function, path, ocrResult);
    }
}
