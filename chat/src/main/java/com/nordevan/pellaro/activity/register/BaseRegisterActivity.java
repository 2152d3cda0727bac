/*
 * Hosts the registration steps as fragments in one container, starting with the step type passed
 * to start as the fragment_type extra. Each fragment gets a listener it can use to jump to another
 * step, go back, toggle the progress dialog, skip out of the activity or report completion.
 * fragmentController must exist before showFragment runs, and initSignInPresenter creates it
 * first.
 */
package com.nordevan.pellaro.activity.register;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.login.SignInWithActivity;
import com.nordevan.pellaro.fragment.register.BaseRegisterFragment;
import com.nordevan.pellaro.fragment.register.ChoosePageFragment;
import com.nordevan.pellaro.fragment.register.EnterAccountFragment;
import com.nordevan.pellaro.fragment.register.PhoneVerifyFragment;
import com.nordevan.pellaro.fragment.register.WhisperRegisterFragment;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.FragmentNavigator;

/**
 * 注册页面，按类型显示不同的注册fragment.
 */

public class BaseRegisterActivity extends SignInWithActivity {
    private int fragmentType;// 当前fragment的类型.
    public FragmentNavigator fragmentController;

    /**
     * 显示fragment.
     */
    private void showFragment(int fragmentType, Bundle bundle) {
        // Types 0 to 3 map to the account-entry, phone-verify, choose-page and whisper-register
        // fragments.
        BaseRegisterFragment fragment = null;
        if (fragmentType == 0) {// 输入账号的页面
            fragment = new EnterAccountFragment();
        } else if (1 == fragmentType) {// 手机验证页面
            fragment = new PhoneVerifyFragment();
        } else if (2 == fragmentType) {
            fragment = new ChoosePageFragment();
        } else if (3 == fragmentType) {
            fragment = new WhisperRegisterFragment();
        }
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        // Every fragment gets the same kind of listener, including those reached through onJump,
        // because onJump calls back into this method with the new type and bundle.
        fragment.setListener(new BaseRegisterFragment.RegisterStepListener() {
            @Override
            public void onInit() {
                fragmentController.goBack();
            }

            @Override
            public void onJump(int jumpTarget, Bundle bundle) {
                showFragment(jumpTarget, bundle);
            }

            @Override
            public void showProgress(boolean success, String msg) {
                // The boolean chooses between showing and dismissing the dialog. msg is used only
                // when showing.
                if (success) {
                    showProgressDialog(msg);
                } else {
                    dismissProgressDialog();
                }
            }

            @Override
            public void onSkip() {
                finish();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
                // Completion always dismisses the dialog, and it also shows a toast when the
                // network is unavailable.
                boolean netAvailable = isNetworkAvailable();
                if (!netAvailable) {
                    toast(R.string.network_appear_error);
                }
            }
        });
        fragmentController.replaceFragment(R.id.fl_register_base_content, fragment, true);
    }

    /**
     * 启动注册页面.
     */
    public static void start(Context context, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", from);
        ActivityUtils.startActivityWithBundle(context, BaseRegisterActivity.class, bundle);
    }

    /**
     * 读取要显示的fragment类型.
     */
    private void handleSignInSuccess() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // getInt returns 0 for an absent key, and a missing bundle leaves the field at 0, so
        // either case opens the account-entry fragment.
        fragmentType = bundle.getInt("fragment_type");
    }

    /**
     * 初始化布局.
     */
    public void initPresenters() {
        setContentView(R.layout.base_activity_register);
        setTitleBarVisible(View.GONE);
    }

    /**
     * 初始化fragment导航并显示对应的fragment.
     */
    public void initSignInPresenter() {
        handleSignInSuccess();
        fragmentController = new FragmentNavigator(this);
        showFragment(fragmentType, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsFixbug5497 = false;
        super.onCreate(savedInstanceState);
        // The layout set here holds the fl_register_base_content container, so it must be in place
        // before initSignInPresenter adds the first fragment.
        initPresenters();
        initSignInPresenter();
    }
}
