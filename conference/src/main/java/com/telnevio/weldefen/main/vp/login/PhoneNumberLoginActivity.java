package com.telnevio.weldefen.main.vp.login;

import android.content.Context;
import android.os.Bundle;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.LoginParams;

/**
 * Hosts PhoneNumberLoginFragment and passes the intent extras to it as arguments.
 */
public class PhoneNumberLoginActivity extends BaseActivity {

    /**
     * 启动页面方法
     **/
    public static void start(Context ctx, LoginParams loginParams) {
        Bundle bundle = new Bundle();
        // This key must match the one read in PhoneNumberLoginFragment.readLoginParams.
        bundle.putSerializable("login_params", loginParams);
        ActivityNavigator.startActivity(ctx, PhoneNumberLoginActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base setup runs.
        titleBarColor = R.color.transparent;
        super.onCreate(savedInstanceState);
        // Extras may be absent. readLoginParams then leaves loginParams null.
        Bundle bundle = getIntent().getExtras();
        PhoneNumberLoginFragment fragment = PhoneNumberLoginFragment.newInstance();
        FragmentUtils.addFragmentWithArgs(getSupportFragmentManager(), fragment, R.id.contentLayout, bundle);
    }
}
