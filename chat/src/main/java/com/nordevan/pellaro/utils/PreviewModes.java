package com.nordevan.pellaro.utils;

import android.graphics.Color;

import com.nordevan.pellaro.model.PreviewMode;

/**
 * The preview modes of the detail pages.
 */
public class PreviewModes {

    /** Full screen on black with title, back, more and the file name. */
    public static PreviewMode getDefaultMode() {
        PreviewMode mode = new PreviewMode();
        mode.setBackground_color(Color.BLACK);
        mode.setShow_back(true);
        mode.setShow_title(true);
        mode.setShow_more(true);
        mode.setShow_file_name(true);
        mode.setShow_status_bar(true);
        mode.setIs_support_long(true);
        mode.setOver_type(PreviewMode.FULL_SCREEN);
        return mode;
    }
}
