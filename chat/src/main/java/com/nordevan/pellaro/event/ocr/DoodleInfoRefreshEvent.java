package com.nordevan.pellaro.event.ocr;

/** The doodle of a page was saved: the editor reloads its drawing objects. */
public class DoodleInfoRefreshEvent {
}
