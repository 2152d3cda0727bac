/*
 * Hosts the create-meeting screen: start opens this activity through ActivityNavigator, and
 * onCreate adds a new CreateMeetingFragment into the contentLayout container, which holds the
 * screen's views and logic.
 */
package com.telnevio.weldefen.main.vp.meeting.create;

import android.content.Context;
import android.os.Bundle;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;

/**
 * 发起会议(创建会议)页面
 */
public class CreateMeetingActivity extends BaseActivity {

    public static void start(Context context) {
        ActivityNavigator.start(context, CreateMeetingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CreateMeetingFragment fragment = CreateMeetingFragment.newInstance();
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
