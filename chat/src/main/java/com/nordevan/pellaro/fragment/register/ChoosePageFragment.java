/*
 * Offers a choice between registering and logging in: after the base setup, initView inflates the
 * layout and routes both buttons' clicks to onClick, which either asks the listener to jump to a
 * starting register step or opens login and reports the flow as skipped.
 */
package com.nordevan.pellaro.fragment.register;

import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.config.AppConfig;

/**
 * Description: 登录注册选择页
 */
public class ChoosePageFragment extends BaseRegisterFragment {
    private TextView loginJumpButton;
    private TextView registerJumpButton;

    @Override
    public void initView() {
        super.initView();
        // The layout must be added before the findView lookups below, or they find no views.
        addContentView(R.layout.fragment_choose_jump);
        registerJumpButton = findView(R.id.but_jump_register);
        loginJumpButton = findView(R.id.but_jump_login);
        loginJumpButton.setOnClickListener(this);
        registerJumpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int clickId = v.getId();
        if (clickId == R.id.but_jump_register) {
            if (listener != null) {
                // 根据配置决定注册流程的起始步骤
                int stepTo = AppConfig.isRegisterTypeChoiceEnabled() ? 3 : 0;
                // The step is 3 when AppConfig enables the register type choice, otherwise 0; no
                // bundle is passed.
                listener.onJump(stepTo, null);
            }
        } else if (clickId == R.id.but_jump_login) {
            // Login opens in its own activity, then the listener, if set, is told the register
            // flow was skipped.
            LoginActivity.start(getContext());
            if (listener != null) {
                listener.onSkip();
            }
        }
    }
}
