/*
 * Hosts the network check screen: each onCreate adds a new NetCheckFragment into the contentLayout
 * container, and start opens this screen.
 */
package com.telnevio.weldefen.main.vp.setting.netcheck;

import android.content.Context;
import android.os.Bundle;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;

public class NetCheckActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetCheckFragment fragment = NetCheckFragment.newInstance();
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }

    /**
     * Callers need only a Context, not an Activity.
     */
    public static void start(Context context) {
        ActivityNavigator.startActivity(context, NetCheckActivity.class);
    }
}
