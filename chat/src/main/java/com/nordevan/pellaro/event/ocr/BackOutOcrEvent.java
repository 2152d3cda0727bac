package com.nordevan.pellaro.event.ocr;

/** Leave the whole OCR flow (the screens listening to the scanner's back-out event close too). */
public class BackOutOcrEvent extends com.nordevan.pellaro.event.FilePathCallbackEvent.BackOutOcrEvent {
}
