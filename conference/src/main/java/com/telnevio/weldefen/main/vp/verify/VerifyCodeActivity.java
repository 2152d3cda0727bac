package com.telnevio.weldefen.main.vp.verify;

import android.content.Context;
import android.os.Bundle;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.LoginParams;

/**
 * @Description: 验证码登录、注册输入的页面
 */
public class VerifyCodeActivity extends BaseActivity {
    /**
     * 携带登录参数启动验证码页面
     */
    public static void start(Context context, LoginParams loginParams) {
        // This key must match the one VerifyCodeFragment.loadLoginParams reads back.
        Bundle bundle = new Bundle();
        bundle.putSerializable("login_params", loginParams);
        ActivityNavigator.startActivity(context, VerifyCodeActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base setup already sees the transparent color.
        this.titleBarColor = R.color.transparent;
        super.onCreate(savedInstanceState);

        // The activity's extras become the fragment's arguments, which is how the login params
        // reach it.
        Bundle params = getIntent().getExtras();
        /* 创建fragment实例 */
        VerifyCodeFragment verifyCodeFragment = VerifyCodeFragment.newInstance();
        /* 执行fragment的添加动作，并设置参数 */
        FragmentUtils.addFragmentWithArgs(getSupportFragmentManager(), verifyCodeFragment, R.id.contentLayout, params);
    }
}
