package com.nordevan.pellaro.view.inputlimit;

/**
 * Handles a paste into a length-limited field; true when the paste was dealt with.
 */
public interface DealPasteListener {
    boolean dealPaste();
}
