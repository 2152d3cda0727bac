/*
 * Shows the quick-command settings page: the title bar gets a cancel label on the left and an OK
 * label on the right, and then the page layout is set.
 */
package com.nordevan.pellaro.activity;

import android.os.Bundle;

import com.nordevan.pellaro.R;

/**
 * 快捷命令设置界面
 */

public class SetCommandActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setLeftTvText(R.string.cancel);
        setRightTvText(R.string.ok);
        setContentView(R.layout.page_set_command);
    }
}
