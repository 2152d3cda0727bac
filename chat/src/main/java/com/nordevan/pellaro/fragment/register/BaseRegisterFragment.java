/*
 * Base fragment for each step of the registration flow. When the view is ready it registers with
 * EventBus once, then runs a fixed sequence of overridable hooks: reading arguments, setting up
 * views, loading data and attaching listeners. A listener passed in through setListener receives
 * the step callbacks.
 */
package com.nordevan.pellaro.fragment.register;

import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

/**
 * Description 注册流程的基类Fragment
 */
public class BaseRegisterFragment extends BaseFragment {

    /**
     * Stays null until setListener is called.
     */
    RegisterStepListener listener;

    /**
     * 当前步骤监听器
     */
    public interface RegisterStepListener {
        void onInit();

        void onJump(int stepFrom, Bundle bundle);

        void showProgress(boolean bResult, String strMsg);

        void onSkip();

        void onFinish();
    }

    public void setListener(RegisterStepListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState) {
        // The isRegistered check stops a repeated onViewReady from registering this fragment
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Arguments are read first, so the later hooks can use them.
        readBundleData(getArguments());
        initView();
        initData();
        initListeners();
    }

    /**
     * 获取参数
     */
    public void readBundleData(Bundle bundle) {
        // A missing bundle is only logged, and setup continues.
        if (null == bundle) {
            LogUtils.log(tag, "getBundleData bundle is null");
        }
    }

    public void initView() {
        //隐藏顶部导航栏
        setTitleWithRegisterBarVisibility(View.GONE);
        contentLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Empty hook for subclasses to fill.
     */
    public void initData() {
    }

    public void initListeners() {
    }

}
