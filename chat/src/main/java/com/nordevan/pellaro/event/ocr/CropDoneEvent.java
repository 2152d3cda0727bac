package com.nordevan.pellaro.event.ocr;

/** The crop of a page was saved: the editor reloads the page. */
public class CropDoneEvent {
}
