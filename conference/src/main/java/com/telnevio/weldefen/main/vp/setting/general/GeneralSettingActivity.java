package com.telnevio.weldefen.main.vp.setting.general;

import android.content.Context;
import android.os.Bundle;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;

/**
 * 通用设置页面
 * Hosts GeneralSettingFragment: the login or profile entry, feedback, share, network check, about
 * us and log out. Opened from the home title bar through HomeLogicHandler.openGeneralSettings.
 */
public class GeneralSettingActivity extends BaseActivity {

    public static void start(Context context) {
        ActivityNavigator.startActivity(context, GeneralSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralSettingFragment fragment = GeneralSettingFragment.newInstance();
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
