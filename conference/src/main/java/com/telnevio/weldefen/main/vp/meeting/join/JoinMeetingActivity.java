/*
 * Hosts the join-meeting screen. start packs the page parameters into a bundle and launches this
 * activity. onCreate then passes the launching intent's extras on as the arguments of a new
 * JoinMeetingFragment placed in contentLayout.
 */
package com.telnevio.weldefen.main.vp.meeting.join;

import android.content.Context;
import android.os.Bundle;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.GoJoinMeetingPageParams;

public class JoinMeetingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        JoinMeetingFragment joinMeetingFragment = JoinMeetingFragment.newInstance();
        FragmentUtils.addFragmentWithArgs(getSupportFragmentManager(), joinMeetingFragment, R.id.contentLayout, bundle);
    }

    /**
     * 使用正常跳转还是使用动画跳转
     */
    public static void start(Context src, GoJoinMeetingPageParams params, boolean useNormal) {
        Bundle bundle = new Bundle();
        // The key must match the one JoinMeetingFragment.loadPageParams reads, or the fragment
        // finds no params.
        bundle.putSerializable("go_join_meeting_page_params", params);
        // When useNormal is false, the animated start is used and both of its numeric arguments
        // are passed as 0.
        if (useNormal)
            ActivityNavigator.startActivity(src, JoinMeetingActivity.class, bundle);
        else
            ActivityNavigator.startActivityWithAnim(src, JoinMeetingActivity.class, 0, 0,bundle);

    }
}
