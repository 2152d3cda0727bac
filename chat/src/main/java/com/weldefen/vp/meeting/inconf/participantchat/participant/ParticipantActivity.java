/*
 * Stand-alone screen that shows only the participant list: start packs the conference page
 * parameters into the extras, and onCreate hides the title bar and places a ParticipantFragment
 * built from those extras into the content layout.
 */
package com.weldefen.vp.meeting.inconf.participantchat.participant;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.weldefen.util.FragmentHelper;
import com.weldefen.data.entity.GoConfPageParams;

/**
 * 功能：会中参会人页面（会议详情）
 * 包含一个fragment 是：
 * 1）参会人员 fragment
 */
public class ParticipantActivity extends BaseActivity {


    public static void start(Context context, GoConfPageParams goConfPageParams) {
        Bundle bundle = new Bundle();
        // ParticipantFragment and ParticipantChatActivity both read the parameters back under this
        // same key.
        bundle.putSerializable("go_conf_page_params", goConfPageParams);
        ActivityUtils.startActivity(context, ParticipantActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(View.GONE);
        Bundle bundle = getIntent().getExtras();
        // 参会人员 fragment
        ParticipantFragment participantFragment = ParticipantFragment.newInstance(bundle);
        FragmentHelper.replaceFragment(getSupportFragmentManager(), participantFragment, R.id.contentLayout, bundle);
    }
}
