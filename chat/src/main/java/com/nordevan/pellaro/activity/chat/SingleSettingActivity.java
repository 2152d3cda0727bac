package com.nordevan.pellaro.activity.chat;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.setting.SetChatBackGroundActivity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;

/**
 * 单聊设置：设置聊天背景、清空聊天记录.
 */
public class SingleSettingActivity extends BaseChatSettingActivity {

    private String remoteCode;

    public static void start(Context context, String remoteCode) {
        if (context == null || TextUtils.isEmpty(remoteCode)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("remote_code", remoteCode);
        ActivityUtils.startActivity(context, SingleSettingActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        remoteCode = extras == null ? null : extras.getString("remote_code");
        if (TextUtils.isEmpty(remoteCode)) {
            finish();
            return;
        }
        setMidText(R.string.chat_setting);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        addRow(content, R.string.set_chat_bg_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code type 2 is a one-to-one chat.
                SetChatBackGroundActivity.start(SingleSettingActivity.this, remoteCode, 2);
                AnalyticsUtils.onEvent("cChatsettingbackground");
            }
        });
        addRow(content, R.string.single_setting_clear_chat_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearChatDialog(true, remoteCode);
            }
        });
        setContentView(content);
    }

    private void addRow(LinearLayout content, int textRes, View.OnClickListener listener) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        TextView row = new TextView(this);
        row.setText(textRes);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.BLACK);
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = 1;
        content.addView(row, lp);
    }
}
