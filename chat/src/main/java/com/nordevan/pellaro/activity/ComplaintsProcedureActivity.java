/*
 * Shows the complaints procedure text, with the app name filled into a string resource, in one of
 * two text views chosen by device language. onCreate builds the layout before loading the content,
 * because loading needs the views that initViews looks up. For English the plain TextView is used;
 * for any other language the AlignTextView is used, and the unused view is hidden.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.DeviceUtils;

import me.codeboy.android.aligntextview.AlignTextView;

/**
 * 投诉流程截面
 */
public class ComplaintsProcedureActivity extends BaseActivity {

    //英文展示
    private TextView mTvContent;
    //其他语言展示
    private AlignTextView mTvContentAlign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, since selectContentView calls setVisibility on both fields it
        // assigns.
        initViews();
        loadContent();
    }

    private void initViews() {
        setMidText(R.string.complaints_procedure);
        setContentView(R.layout.page_complaints_procedure);
        mTvContentAlign = (AlignTextView) findViewById(R.id.tv_content_align);
        mTvContent = (TextView) findViewById(R.id.tv_content);
    }

    /**
     * 启动对应的activity
     */
    public static final void start(Context from) {
        ActivityUtils.startActivity(from, ComplaintsProcedureActivity.class);
    }

    private void loadContent() {
        TextView tvSelect = selectContentView();
        String content = getString(R.string.complaints_procedure_content);
        String appName = EditionConfig.getAppName();
        // The app name is passed three times, so up to three placeholders in the resource each get
        // it. String.format ignores unused extra arguments but throws if the resource asks for
        // more than three.
        tvSelect.setText(String.format(content, appName, appName, appName));
    }

    /**
     * 根据系统语言选择展示控件
     */
    private TextView selectContentView() {
        String language = DeviceUtils.getLanguage(this);
        // The match is exact, so a value such as "en-US" falls to the aligned view. Calling equals
        // on the literal means a null language also takes the else branch instead of throwing.
        if ("en".equals(language)) {
            mTvContentAlign.setVisibility(View.GONE);
            mTvContent.setVisibility(View.VISIBLE);
            return mTvContent;
        } else {
            mTvContentAlign.setVisibility(View.VISIBLE);
            mTvContent.setVisibility(View.GONE);
            return mTvContentAlign;
        }
    }


}
