package com.nordevan.pellaro.activity.chat.module;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.ChatBgConfig;
import com.nordevan.pellaro.database.dao.domain.setting.ChatBackGround;
import com.nordevan.pellaro.presenter.setting.ChatBackGroundPresenter;

import java.io.File;

/**
 * 聊天页面的背景：读取这个聊天室设置的背景（系统背景或自选图片）并显示.
 */
public class ChatBackgroundModule {

    private Activity activity;
    private final String remoteCode;
    private final boolean isGroup;
    private ImageView backgroundView;
    private ChatBackGroundPresenter presenter;

    public ChatBackgroundModule(Activity activity, String remoteCode, boolean isGroup, ImageView backgroundView) {
        this.activity = activity;
        this.remoteCode = remoteCode;
        this.isGroup = isGroup;
        this.backgroundView = backgroundView;
    }

    /**
     * 读取并显示保存的背景（code type 1 群，2 好友）.
     */
    public void loadBackground() {
        if (TextUtils.isEmpty(remoteCode)) {
            return;
        }
        if (presenter == null) {
            presenter = new ChatBackGroundPresenter(new ChatBackGroundPresenter.ChatBackGroundLoadListener() {
                @Override
                public void onLoaded(ChatBackGround bg) {
                    setBackground(bg);
                }

                @Override
                public void onFailed() {
                    setBackground(null);
                }

                @Override
                public void onApplied(ChatBackGround bg) {
                    setBackground(bg);
                }
            });
        }
        presenter.loadChatBackGround(remoteCode, isGroup ? 1 : 2);
    }

    /**
     * 显示背景：bg_type 0 为系统背景（bg_index 0 是默认页面颜色，i对应SYS_BG_RES_IDS[i-1]），
     * 1 为自选图片。其它聊天室的背景不处理.
     */
    public void setBackground(ChatBackGround background) {
        if (backgroundView == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (background != null && !TextUtils.isEmpty(background.getCode()) && !background.getCode().equals(remoteCode)) {
            return;
        }
        if (background == null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundResource(R.color.bg_chat_page);
            return;
        }
        if (background.getBg_type() == 1 && !TextUtils.isEmpty(background.getReplacedBg_path())
                && new File(background.getReplacedBg_path()).exists()) {
            Glide.with(activity).load(new File(background.getReplacedBg_path())).into(backgroundView);
            return;
        }
        int index = background.getBg_index();
        backgroundView.setImageDrawable(null);
        if (index > 0 && index <= ChatBgConfig.SYS_BG_RES_IDS.length) {
            backgroundView.setBackgroundResource(ChatBgConfig.SYS_BG_RES_IDS[index - 1]);
        } else {
            backgroundView.setBackgroundResource(R.color.bg_chat_page);
        }
    }

    public void release() {
        presenter = null;
        activity = null;
        backgroundView = null;
    }
}
