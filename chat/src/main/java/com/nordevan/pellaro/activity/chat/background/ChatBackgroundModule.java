package com.nordevan.pellaro.activity.chat.background;

import android.app.Activity;
import android.widget.ImageView;

import com.nordevan.pellaro.database.dao.domain.setting.ChatBackGround;

/**
 * Shows a given chat background (the preview page) the way the chat page shows it.
 */
public class ChatBackgroundModule {

    private final Activity activity;
    private final ImageView backgroundView;

    public ChatBackgroundModule(Activity activity, ImageView backgroundView) {
        this.activity = activity;
        this.backgroundView = backgroundView;
    }

    public void showBackground(ChatBackGround background) {
        String code = background == null ? null : background.getCode();
        com.nordevan.pellaro.activity.chat.module.ChatBackgroundModule module =
                new com.nordevan.pellaro.activity.chat.module.ChatBackgroundModule(activity,
                        code == null ? "" : code, background != null && background.getCode_type() == 1, backgroundView);
        module.setBackground(background);
    }
}
