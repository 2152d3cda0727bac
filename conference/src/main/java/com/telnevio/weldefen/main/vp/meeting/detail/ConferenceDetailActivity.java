/*
 * Opens the detail screen for one conference. start serializes the ConferencePojo under the key
 * conference_pojo into the launch bundle, and onCreate passes the intent extras unchanged as the
 * arguments of a new ConferenceDetailFragment in contentLayout. The key must match the one
 * ConferenceDetailFragment reads in parseArguments.
 */
package com.telnevio.weldefen.main.vp.meeting.detail;

import android.content.Context;
import android.os.Bundle;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;

public class ConferenceDetailActivity extends BaseActivity {

    public static void start(Context context, ConferencePojo conferencePojo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("conference_pojo", conferencePojo);
        ActivityNavigator.startWithBundle(context, ConferenceDetailActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();

        ConferenceDetailFragment fragment = ConferenceDetailFragment.newInstance();
        FragmentUtils.addFragmentWithArgs(getSupportFragmentManager(), fragment, R.id.contentLayout, args);
    }
}
