/*
 * A debug screen that reads counters about offline messages and undelivered pushes from
 * DebugConfig and displays them once in onCreate. It also shows a derived percentage and a fixed
 * line of threshold text.
 */
package com.nordevan.pellaro.activity.autostart;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.DebugConfig;
import com.nordevan.pellaro.utils.ActivityUtils;

public class DebugUnarrivedPushDataCalculateActivity extends BaseActivity {

    private TextView tipText;

    private TextView offlineMsgCountText;
    private TextView unarrivedPushCountText;
    private TextView unarrivedPushRateText;
    private TextView reachTargetCountText;

    private void initViews() {
        setContentView(R.layout.page_debug_unarrived_push_data_calculate);
        tipText = (TextView) findViewById(R.id.tv_tip);
        offlineMsgCountText = (TextView) findViewById(R.id.tv_offline_msg_count);
        unarrivedPushCountText = (TextView) findViewById(R.id.tv_unarrived_push_count);
        unarrivedPushRateText = (TextView) findViewById(R.id.tv_unarrived_push_count_rate);
        reachTargetCountText = (TextView) findViewById(R.id.tv_unarrived_push_reach_target_count);


    }

    public static void start(Context context) {
        // Opens the page with no extras, since the screen reads everything it shows from
        // DebugConfig.
        ActivityUtils.openActivity(context, DebugUnarrivedPushDataCalculateActivity.class);
    }

    /**
     * 显示数据
     */
    private void showData() {
        // This text is fixed and is not computed from the stored counters below.
        tipText.setText("触发计算离线消息数：100\n未达Push数占离线消息数的百分比计数下限：20.0%\n未达消息数达到百分比累计次数下限：5");
        int offlineMsgCount = DebugConfig.getOfflineMsgCount();
        int unarrivedPushCount = DebugConfig.getUnarrivedPushCount();
        offlineMsgCountText.setText(offlineMsgCount + "");
        unarrivedPushCountText.setText(unarrivedPushCount + "");
        // With no offline messages, "0%" is shown directly instead of dividing. A float division
        // by zero would otherwise print NaN or Infinity.
        if (offlineMsgCount == 0){
            unarrivedPushRateText.setText("0%");
        } else {
            // Multiplying by 1.0f first makes this a float division, where int division would give
            // 0. For example, 30 undelivered of 120 offline gives 30.0/120 = 0.25, times 100 =
            // 25.0, shown as "25.0%".
            float rate = unarrivedPushCount * 1.0f / offlineMsgCount * 100;
            unarrivedPushRateText.setText(rate + "%");
        }
        reachTargetCountText.setText(DebugConfig.getReachTargetCount() + "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        showData();
    }
}
