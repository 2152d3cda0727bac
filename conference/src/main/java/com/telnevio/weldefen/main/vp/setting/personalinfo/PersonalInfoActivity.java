/*
 * Hosts the personal info screen. start launches it through ActivityNavigator, and onCreate places
 * a new PersonalInfoFragment into the contentLayout container, where the fragment and its
 * presenter do all further work.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import android.content.Context;
import android.os.Bundle;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;

public class PersonalInfoActivity extends BaseActivity {

    public static void start(Context context) {
        ActivityNavigator.startActivity(context, PersonalInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PersonalInfoFragment mAccInfoFragment = PersonalInfoFragment.newInstance();
        FragmentUtils.addFragment(getSupportFragmentManager(), mAccInfoFragment, R.id.contentLayout);
    }
}
