package com.nordevan.pellaro.utils;

import com.nordevan.pellaro.model.PreviewMode;

/**
 * The preview mode of attachments opened from an email: the default one, saving only.
 */
public class PreviewModeHelper {

    public static PreviewMode getPreviewMode() {
        PreviewMode mode = PreviewModes.getDefaultMode();
        mode.setMore_only_show_save(true);
        return mode;
    }
}
