/*
 * Drives a four-dot PIN pad that sets or changes the app lock password. The launch type picks the
 * flow. Type 1 asks for a new code twice; type 2 first checks the stored code and then asks for
 * the new one twice. inputDigits holds the digits typed so far, refreshDots mirrors it onto the
 * dots, and step tracks progress through the flow. A matching confirmation saves the code through
 * LockConfig, turns the lock on and closes the screen, while a mismatch shakes the layout and
 * clears the dots.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.LockConfig;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnimUtil;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwitchImageView;
import com.nordevan.pellaro.view.keyboard.PasswordUnlockView;

/**
 * 设置应用锁界面
 */
public class SetLockPasswordActivity extends BaseActivity implements PasswordUnlockView.OnPasswordKeyboardListener {
    private SwitchImageView dot1;
    private SwitchImageView dot2;
    private SwitchImageView dot3;
    private SwitchImageView dot4;
    /**
     * The value -1 marks an empty slot; digits fill from the left and are cleared from the right.
     */
    private int[] inputDigits = {-1, -1, -1, -1};
    private SwitchImageView[] dots = new SwitchImageView[4];

    private TextView promptText;
    private TextView fingerprintTip;
    private PasswordUnlockView keyboardView;

    private RelativeLayout unlockLayout;
    private String firstPassword = "";
    private String confirmPassword = "";
    private int jumpType = 1; //页面启动类型：1 设置密码，2 重置密码
    private int step = 0; // 输入步骤
    /**
     * Set from jumpType in readJumpType and used only by updatePrompt to pick the prompt text.
     */
    private int stage = 0; // 阶段，2代表应用锁，3代表重置锁密码


    public static void start(Context context) {
        startWithType(context, 1);
    }

    public static void startReset(Context context) {
        startWithType(context, 2);
    }

    /**
     * 进入页面根据不同的类型
     *
     * @param context
     * @param pwdType 1 设置密码，2 重置密码
     */
    public static void startWithType(Context context, int pwdType) {
        Bundle bundle = new Bundle();
        bundle.putInt("jump_type", pwdType);
        ActivityUtils.start(context, SetLockPasswordActivity.class, bundle);
    }


    //设置密码 该页面的启动类型
    private void readJumpType() {
        Intent data = getIntent();
        // A missing extra defaults to 1; a type other than 1 or 2 leaves stage at 0, and
        // updatePrompt then keeps its default prompt.
        jumpType = data.getIntExtra("jump_type", 1);
        if (jumpType == 1) {
            this.stage = 2;
        } else if (jumpType == 2) {
            this.stage = 3;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsFullScreen = false; // 不是全屏
        mIsFixbug5497 = false; // 不启用5497软键盘遮挡修复
        readJumpType();
        // The stored password is read before the views are built, because the length check in
        // onDigitClick and the old-password check in handleFirstInput use it.
        this.firstPassword = LockConfig.getLockPassword(this);
        super.onCreate(savedInstanceState);
        setTitleBarVisible(View.GONE);
        initUnlockViews();
    }


    private void initUnlockViews() {
        setContentView(R.layout.page_unlock);
        promptText = (TextView) findViewById(R.id.tv_please_enter_unlock_password);
        unlockLayout = (RelativeLayout) findViewById(R.id.unlock_activity);
        dot1 = (SwitchImageView) findViewById(R.id.siv_1);
        dot2 = (SwitchImageView) findViewById(R.id.siv_2);
        dot3 = (SwitchImageView) findViewById(R.id.siv_3);
        dot4 = (SwitchImageView) findViewById(R.id.siv_4);

        dots[0] = dot1;
        dots[1] = dot2;
        dots[2] = dot3;
        dots[3] = dot4;
        fingerprintTip = (TextView) findViewById(R.id.tv_unlock_with_fingerprint);
        fingerprintTip.setOnClickListener(this);
        fingerprintTip.setVisibility(View.GONE); // 隐藏指纹解锁
        keyboardView = (PasswordUnlockView) findViewById(R.id.puv);
        keyboardView.setPasswordKeyboardOnClickListener(this);
        // The forget-password text is relabelled as cancel, and onForgetPassword only closes the
        // screen.
        keyboardView.getForgetPwdTextView().setText(R.string.cancel);
        updatePrompt(0);
    }

    /**
     * 更新输入点
     */
    private void refreshDots() {
        for (int i = 0; i < inputDigits.length; i++) {
            if (inputDigits[i] == -1) {
                dots[i].setChecked(false);
            } else {
                dots[i].setChecked(true);
            }
        }
    }

    /**
     * 输入错误
     */
    private void showError() {
        resetDotsDelayed();
        AnimUtil.shake(unlockLayout, 200, true); // 抖动
    }

    /**
     * 延迟清空输入
     */
    private void resetDotsDelayed() {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each onClear empties only the last filled slot, so four calls clear all four;
                // the 50 ms delay runs this after the current tap's dot refresh.
                for (int i = 0; i < 4; i++) {
                    onClear();
                }
            }
        }, 50);
    }

    @Override
    public void onClear() {
        LogUtils.log(TAG, "点击清除按钮");
        // Works as a backspace: it scans from the end and resets the first filled slot it meets;
        // with nothing entered it only refreshes the dots.
        for (int m = inputDigits.length - 1; m >= 0; m--) {
            if (inputDigits[m] != -1) {
                inputDigits[m] = -1;
                break;
            }
        }
        refreshDots();
    }

    @Override
    public void onDigitClick(int digit) {
        LogUtils.log(TAG, "点击数字");
        // The digit goes into the first empty slot; when all four slots are full it is dropped.
        for (int n = 0; n < inputDigits.length; n++) {
            if (inputDigits[n] == -1) {
                inputDigits[n] = digit;
                break;
            }
        }
        //更新点
        refreshDots();

        // Empty slots append as "-1", so typing 1 and 2 gives "12-1-1" of length 6, while the four
        // digits 1, 2, 3, 4 give "1234". Handling goes on only when the length equals the stored
        // password's length.
        String input = digitsToString(inputDigits);

        if (input.length() != firstPassword.length()) {
            return;
        }
        // Type 1: step 0 stores the first entry and step 1 compares the second entry with it. Type
        // 2: step 0 checks the old password, step 1 stores the new one and step 2 confirms it.
        if (this.step == 0) { // 第一次输入后
            if (jumpType == 1) {
                storeConfirmPassword(input); // 存入第一次输入密码
            } else if (jumpType == 2) {  // 重置密码（验证->新密码）
                handleFirstInput(input); // 处理第一次输入
            }
        } else if (this.step == 1) {  // 输入第一次没错误后
            if (jumpType == 1) {
                verifyConfirmPassword(input); // 第一次输入存入密码，再确认一次
            } else if (jumpType == 2) {
                storeConfirmPassword(input);
            }
        } else if (this.step == 2) { // 存入第一次输入密码，再确认一次
            if (jumpType == 1) {
            } else if (jumpType == 2) {
                verifyConfirmPassword(input);
            }
        }
        // Runs after every full entry, so the prompt follows the step just reached, including the
        // reset to 0 after a mismatch.
        updatePrompt(this.step);
    }

    /**
     * 将数组转换成字符串
     */
    private String digitsToString(int[] input) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < input.length; i++) {
            sb.append(input[i]);
        }
        return sb.toString();
    }

    /**
     * Moves to the next step and clears the dots for the next entry.
     */
    private void storeConfirmPassword(String input) {
        this.confirmPassword = input;
        step++;
        resetDotsDelayed();
    }

    private void verifyConfirmPassword(String input) {
        // On a mismatch step goes back to 0, so in type 2 the user must enter the old password
        // again before a new one.
        if (confirmPassword.equals(input)) {
            LockConfig.setLockPassword(this, input);
            LockConfig.setLockEnabled(this, true);
            finish();
        } else {
            this.step = 0;
            showError();
        }
    }

    private void handleFirstInput(String input) {
        // A wrong old password keeps step at 0 and shakes the layout; the correct one moves on to
        // entering the new code.
        if (firstPassword.equals(input)) { // 判断密码是否相同
            resetDotsDelayed();
            step++;  // 跳出第一步
        } else {
            showError();
        }
    }

    @Override
    public void onForgetPassword() {
        LogUtils.log(TAG, "点击忘记密码按钮");
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_unlock_with_fingerprint) { // 指纹解锁
            LogUtils.log(TAG, "点击使用指纹解锁");
        }
    }

    private void updatePrompt(int step) {
        // Starts from the default text, so any stage or step without its own case still shows a
        // prompt.
        int promptRes = R.string.edit_please_enter_unlock_password;
        switch (stage) {
            case 2://应用锁
                if (step == 0) {
                    promptRes = R.string.edit_please_enter_unlock_password;
                } else if (step == 1) {
                    promptRes = R.string.edit_please_enter_unlock_password_again;
                }
                break;
            case 3: //重置锁
                if (step == 0) {
                    promptRes = R.string.please_enter_unlock_password;
                } else if (step == 1) {
                    promptRes = R.string.edit_please_enter_unlock_password;
                } else if (step == 2) {
                    promptRes = R.string.edit_please_enter_unlock_password_again;
                }
                break;
        }
        promptText.setText(promptRes);
    }
}
