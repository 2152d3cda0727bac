/*
 * Hosts the about page: the static start opens this activity, and onCreate adds a new about
 * fragment into its content container.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus;

import android.content.Context;
import android.os.Bundle;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;

public class AboutUsActivity extends BaseActivity {


    public static void start(Context context) {
        ActivityNavigator.start(context, AboutUsActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutUsFragment aboutUsFragment = AboutUsFragment.newInstance();
        // R.id.contentLayout has to exist in the base activity's layout, because this class sets
        // no layout of its own.
        FragmentUtils.addFragment(getSupportFragmentManager(), aboutUsFragment, R.id.contentLayout);
    }
}
