/*
 * Hosts the conference detail fragment and hides the activity's own title bar. start puts the
 * conference into the extras under "conference_pojo", and onCreate passes those extras unchanged
 * to the fragment as its arguments.
 */
package com.weldefen.vp.meeting.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.weldefen.util.FragmentHelper;
import com.weldefen.data.database.biz.pojo.ConferencePojo;

/**
 * 会议详情页
 */
public class ConferenceDetailActivity extends BaseActivity {

    public static void start(Context context, ConferencePojo conference) {
        Bundle bundle = new Bundle();
        // This key must match the one ConferenceDetailFragment reads in initArguments.
        bundle.putSerializable("conference_pojo", conference);
        ActivityUtils.startActivityWithExtras(context, ConferenceDetailActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(View.GONE);
        Bundle args = getIntent().getExtras();
        ConferenceDetailFragment fragment = ConferenceDetailFragment.newInstance();
        FragmentHelper.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout, args);
    }
}
