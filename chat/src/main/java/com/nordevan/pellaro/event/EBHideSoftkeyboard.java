package com.nordevan.pellaro.event;

import android.view.View;

/**
 * Asks the host screen to hide the soft keyboard of the given view.
 */
public class EBHideSoftkeyboard {

    public View view;

    public EBHideSoftkeyboard() {
    }

    public EBHideSoftkeyboard(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

}
