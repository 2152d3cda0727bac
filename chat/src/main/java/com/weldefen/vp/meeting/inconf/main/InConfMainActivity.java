/*
 * Full-screen in-conference screen that hosts InConfMainFragment. start stores the
 * GoConfPageParams in the extras under "go_conf_page_params". onCreate tints the status bar with
 * the conference background color, hides the title bar, and hands those extras unchanged to the
 * fragment as its arguments.
 */
package com.weldefen.vp.meeting.inconf.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.pellaro.commonlib.utils.StatusBarUtils;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.weldefen.util.FragmentHelper;
import com.weldefen.data.entity.GoConfPageParams;
import com.weldefen.vp.meeting.inconf.BaseConfActivity;

/**
 * 在会议页
 */
public class InConfMainActivity extends BaseConfActivity {

    public static void start(Context context, GoConfPageParams params) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("go_conf_page_params", params);
        ActivityUtils.startActivityWithExtras(context, InConfMainActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate, so their values are already in place
        // while the base class's onCreate runs.
        mIsFullScreen = true;
        mTitleBarColor = R.color.conf_main_bg;
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.conf_main_bg), Color.BLACK);
        setTitleBarVisible(View.GONE);
        Bundle args = getIntent().getExtras();
        InConfMainFragment fragment = InConfMainFragment.newInstance();
        FragmentHelper.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout, args);
    }
}
