/*
 * Screen where the user enters an SMS verification code. initView reads LoginParams from the
 * arguments, builds the layout, shows the number, starts the 60-second resend countdown and wires
 * the listeners. A completed code goes through CodeInputListener to the presenter, whose results
 * come back through VerifyCodeViewCallback. getPresenter creates the presenter lazily, and helper
 * classes reach it and the package-private fields through the fragment. A SyncEvent from the event
 * bus closes the host activity.
 */
package com.telnevio.weldefen.main.vp.verify;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.DensityUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.LoginParams;
import com.telnevio.weldefen.main.event.SyncEvent;
import com.wynsbin.vciv.VerificationCodeInputView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * @Description: 验证码登录、注册输入的界面
 *
 */
public class VerifyCodeFragment extends BaseFragment {
    /**
     * 创建fragment实例
     */
    public static VerifyCodeFragment newInstance() {
        // The instance starts with no arguments; loadLoginParams expects a serializable
        // LoginParams under the key login_params.
        return new VerifyCodeFragment();
    }

    /**
     * 登录入口需要传递过来的一些参数
     */
    LoginParams loginParams;

    /* 登录的presenter，处理发验证码、输入验证码的校验登录等操作 */
    private VerifyCodePresenter presenter;
    /* 返回布局 */
    private RelativeLayout backLayout;
    /**
     * Shows the country code and number as "+<country code> <number>".
     */
    private TextView phoneNumberView;
    /* 输入验证码布局 */
    VerificationCodeInputView codeInputView;
    /* 重新发送验证码布局 */
    private TextView resendCodeView;
    /* 重发验证码的时间控件 */
    private ResendCountDownTimer resendTimer;

    /**
     * 获取上个页面传递过来的登录参数
     */
    private void loadLoginParams() {
        // Missing arguments, a missing entry or a value of another type leave loginParams null,
        // which the resend click and the number display both check for.
        Bundle loginBundle = getArguments();
        if (null != loginBundle) {
            Serializable serializable = loginBundle.getSerializable("login_params");
            if ((null != serializable) && (serializable instanceof LoginParams)) {
                this.loginParams = (LoginParams) serializable;
            }
        }
    }

    /**
     * 初始化presenter
     * @return 登录的presenter
     */
    final VerifyCodePresenter getPresenter() {
        // Created on first call, so the listeners and the view callback all share one presenter
        // instance.
        if (null == presenter) {
            presenter = new VerifyCodePresenter(new VerifyCodeViewCallback(this));
        }
        return presenter;
    }

    /**
     * 显示手机号、开启重发计时器并切换软键盘
     */
    private void initViewData() {
        // Relies on initTitleBar having run first, since it looks up the views used here.
        showPhoneNumber();
        /* 开启重发计时器 */
        startResendTimer();
        /* 切换软键盘 */
        toggleSoftInput(codeInputView.getEditText(), getActivity());
    }

    /**
     * 给重发页面按钮绑定点击事件
     */
    private void bindResendClick() {
        // 设置重新发送文本响应
        resendCodeView.setOnClickListener(new ResendClickListener(this));
    }

    /**
     * 初始化验证码输入框
     */
    private void initCodeInput() {
        // 初始化验证码输入框
        codeInputView = (VerificationCodeInputView) findView(R.id.vciv_code);
        // 设置输入监听
        codeInputView.setOnInputListener(new CodeInputListener(this));
    }

    /**
     * 初始化UI
     */
    private void initTitleBar() {
        /* 隐藏标题栏布局 */
        setTitleBarVisibility(View.GONE);
        /* 设置内容区 */
        setContentBackground(R.color.white);
        /* 设置内容布局 */
        addContentView(R.layout.page_verify_code);

        // The back area gets a top margin of the status bar height so it sits below the status
        // bar.
        backLayout = (RelativeLayout) findView(R.id.layout_back);

        // 获取状态栏高度
        int statusBarHeight = DensityUtils.getStatusBarHeight(getActivity());
        // 如果statusBarHeight=0,换一种方式获取
        if (statusBarHeight == 0) {
            statusBarHeight = DensityUtils.getStatusBarHeightFallback(getActivity());
        }
        // 如果statusBarHeight仍为0,使用默认值72px
        if (statusBarHeight == 0) {
            statusBarHeight = 72;
        }
        Logger.info(tag, "initTitleBar statusBarHeight=" + statusBarHeight);
        // The cast requires layout_back's parent to be a RelativeLayout. Only the top margin is
        // set; the other three are reset to 0.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        backLayout.setLayoutParams(layoutParams);

        backLayout.setOnClickListener(new BackClickListener(this));
        /* 需要显示的手机号，需要分别显示国际区号和手机号 */
        phoneNumberView = (TextView) findView(R.id.phone_number);
        /* 处理验证码 */
        initCodeInput();
        /* 处理重发验证码 */
        resendCodeView = (TextView) findView(R.id.resent_code_tv);
    }

    /**
     * 显示电话号码
     */
    private void showPhoneNumber() {
        // Builds "+code number". With an empty country code the text starts with a space, and with
        // an empty number the view text is left unchanged.
        StringBuilder phoneNumberStringBuilder = new StringBuilder();
        if (null != loginParams) {
            String code = loginParams.getCountryCode();
            if (!TextUtils.isEmpty(code)) {
                phoneNumberStringBuilder.append("+" + code);
            }
            String phoneNumber = loginParams.getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneNumberStringBuilder.append(" ").append(phoneNumber);
                phoneNumberView.setText(phoneNumberStringBuilder);
            }
        }
    }

    /**
     * 开启重发验证码计时器
     */
    final void startResendTimer() {
        // 开始重新发送验证码的计时
        if (resendTimer == null) {
            // Created once and reused: 60 000 ms in total, ticking every 1 000 ms.
            resendTimer = new ResendCountDownTimer(getActivity(), resendCodeView, 60 * 1000, 1000);
        }
        String tips = String.format(getString(R.string.phone_code_resend_tip), String.valueOf(60));
        resendCodeView.setText(tips);
        // Cancelling first makes a later call restart the countdown from 60 seconds even if one is
        // still running.
        resendTimer.cancel();
        resendTimer.start();
    }

    /**
     * 取消重发验证码计时器
     */
    private void cancelResendTimer() {
        // Calling onFinish after cancel restores the resend text, color and clickability, which
        // cancel alone does not do.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer.onFinish();
        }
    }

    /* 初始化视图 */
    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        /* 获取登录参数 */
        loadLoginParams();
        /* 初始化布局 */
        initTitleBar();
        /* 初始化数据 */
        initViewData();
        /* 初始化验证码重发页业务 */
        bindResendClick();
    }

    /* BaseFragment获取View的presenter */
    @Override
    protected List<BasePresenter> getPresenters() {
        // Wraps the presenter field as it stands; the field is only set once getPresenter has been
        // called.
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(presenter);
        return presenters;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps it from updating the text view after the fragment is
        // destroyed.
        cancelResendTimer();
    }

    /**
     * 收到关闭登录页事件后，关闭当前页面
     */
    @Subscribe
    public void onEventMainThread(SyncEvent event) {
        // Any SyncEvent closes the page, whatever its content.
        Logger.info(tag, "receive EBCloseLoginPage");
        getActivity().finish();
    }
}
