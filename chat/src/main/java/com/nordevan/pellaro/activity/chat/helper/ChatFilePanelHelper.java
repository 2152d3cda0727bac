package com.nordevan.pellaro.activity.chat.helper;

import android.app.Activity;
import android.view.View;

/**
 * 输入栏"+"按钮区域：功能菜单面板显示时把按钮置为选中状态，面板收起后恢复.
 */
public class ChatFilePanelHelper {

    private final Activity activity;
    private final View fileAddLayout;

    public ChatFilePanelHelper(Activity activity, View fileAddLayout) {
        this.activity = activity;
        this.fileAddLayout = fileAddLayout;
    }

    /**
     * 功能菜单面板显示时调用.
     */
    public void onPanelShow() {
        if (fileAddLayout == null || activity == null || activity.isFinishing()) {
            return;
        }
        fileAddLayout.setSelected(true);
    }

    /**
     * 功能菜单面板收起时调用.
     */
    public void onPanelHide() {
        if (fileAddLayout != null) {
            fileAddLayout.setSelected(false);
        }
    }
}
