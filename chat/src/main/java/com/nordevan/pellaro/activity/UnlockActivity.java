/*
 * Lock screen that unlocks the app with a digit code or, when LockConfig allows it, a fingerprint.
 * Digit taps fill inputDigits left to right, and once the input is as long as the stored password
 * it is compared; a match or a fingerprint success clears the lock flag, records the unlock time,
 * refreshes data and closes the screen. Fingerprint reading starts or resumes in onResume and is
 * cancelled in onPause. The forgot-password path logs the user out and goes to login, and Back
 * only sends the task to the background, so the screen is never simply left.
 */
package com.nordevan.pellaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.calendar.CalendarHelper;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.config.LockConfig;
import com.nordevan.pellaro.core.RegisterManager;
import com.nordevan.pellaro.event.CallHangupEvent;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.CallStateChecker;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.presenter.DbUpdatePresenter;
import com.nordevan.pellaro.retorfit.api.PushRegisterApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnimUtil;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.SwitchImageView;
import com.nordevan.pellaro.view.keyboard.PasswordUnlockView;
import com.ypy.eventbus.EventBus;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 说明：解锁界面
 *
 */
public class UnlockActivity extends BaseActivity implements PasswordUnlockView.OnPasswordKeyboardListener{

    private SwitchImageView digit1View;
    private SwitchImageView digit2View;
    private SwitchImageView digit3View;
    private SwitchImageView digit4View;
    private RelativeLayout rootLayout;
    private TextView fingerprintTip;

    /**
     * -1 marks an empty slot; slots fill from the left and clear from the right.
     */
    private int[] inputDigits = new int[]{-1,-1,-1,-1};
    private SwitchImageView[] digitViews = new SwitchImageView[4];
    private PasswordUnlockView passwordView;

    /**
     * Replaced in onCreate by LockConfig.getPassword before any input is possible.
     */
    private String password = "0000";
    protected com.wei.android.lib.fingerprintidentify.FingerprintIdentify fingerprintIdentify = null;

    /**
     * Set once a fingerprint session has started; later calls to startFingerprint only resume it.
     */
    private boolean fingerprintActive = false;

    /**
     * Concatenates the slots, so empty ones appear as "-1": {1,2,-1,-1} gives "12-1-1" (6
     * characters) while {1,2,3,4} gives "1234" (4), which is how onDigitClick sees that all four
     * slots are full.
     */
    private String digitsToString(int[] digits) {
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<digits.length; i++){
            sb.append(digits[i]);
        }
        return sb.toString();
    }


    private void initViews() {
        setContentView(R.layout.page_unlock);
        rootLayout = (RelativeLayout) findViewById(R.id.unlock_activity);
        digit1View = (SwitchImageView) findViewById(R.id.siv_1);
        digit2View = (SwitchImageView) findViewById(R.id.siv_2);
        digit3View = (SwitchImageView) findViewById(R.id.siv_3);
        digit4View = (SwitchImageView) findViewById(R.id.siv_4);

        digitViews[0] = digit1View;
        digitViews[1] = digit2View;
        digitViews[2] = digit3View;
        digitViews[3] = digit4View;

        fingerprintTip = (TextView) findViewById(R.id.tv_unlock_with_fingerprint);
        fingerprintTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFingerprint();
            }
        });

        // This replaces the anonymous listener above; the tap now reaches onClick, which also
        // calls startFingerprint.
        fingerprintTip.setOnClickListener(this);

        if (!LockConfig.isFingerprintEnabled(this)) {
            fingerprintTip.setVisibility(View.GONE);
        }

        passwordView = (PasswordUnlockView) findViewById(R.id.puv);
        passwordView.setPasswordKeyboardOnClickListener(this);

    }


    private void unlockAndFinish() {
        // The lock flag is cleared before the screen closes.
        LockConfig.setLocked(this, false);
        LockConfig.setLastUnlockTime(this, System.currentTimeMillis());

        /**解锁时刷新数据*/
        DbUpdatePresenter.refresh(this);

        final View decorView = getWindow().getDecorView();
        // finish is posted to the decor view so it runs after the current click or fingerprint
        // callback has returned.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void stopFingerprint() {
        // Cancels reading but leaves fingerprintActive set, so the next onResume only resumes the
        // same session.
        if (fingerprintIdentify != null) {
            fingerprintIdentify.cancelIdentify();
        }
    }

    private void startFingerprint() {

        if (fingerprintActive && fingerprintIdentify != null) {
            fingerprintIdentify.resumeIdentify();
            return;
        }

        if (LockConfig.isFingerprintEnabled(this)) {
            fingerprintIdentify = new com.wei.android.lib.fingerprintidentify.FingerprintIdentify(this);
            // When the device cannot identify fingerprints, no session starts and
            // fingerprintActive stays false.
            if (fingerprintIdentify.isFingerprintEnable()) {
                fingerprintActive = true;
                fingerprintIdentify.resumeIdentify();
                // onSucceed unlocks like a correct password. onNotMatch
                // only shakes the digits.
                fingerprintIdentify.startIdentify(5, new com.wei.android.lib.fingerprintidentify.base.BaseFingerprint.IdentifyListener() {
                    @Override
                    public void onSucceed() {
                        unlockAndFinish();
                    }

                    @Override
                    public void onNotMatch(int leftCount) {
                        shakeDigits();
                    }

                    @Override
                    public void onFailed() {

                    }
                });

            }
        }
    }

    private void showForgetPasswordDialog() {
        // The dialog cannot be cancelled; only its two buttons close it.
        new CommonDialog(this).builder().setCancelable(false).
                setTitle(getResources().getString(R.string.hint))
                .setMessage(getResources().getString(R.string.warn_exit))
                .setMessageStyle(1)
                .setPositiveButton(getResources().getString(R.string.exit), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 清除通话状态
                        if (CallStateChecker.isInCall(UnlockActivity.this)) {
                            // An ongoing call is told to hang up before logging out.
                            EventBus.getDefault().post(new CallHangupEvent());
                        }
                        // Clears the launcher badge count.
                        ShortcutBadger.applyCount(VanishApplication.getAppContext(), 0);
                        SessionConfig.setNeedCallRecover(getApplicationContext(), false);//标记不需要通话恢复了
                        RegisterManager.getInstance().disconnect(); //断开注册状态
                        // Lock settings and session data are reset only when push unregistration
                        // succeeds.
                        PushRegisterApi.unregister(new ApiCallback<BaseEntity<Object>>(UnlockActivity.this, false,
                                true, false) {

                            @Override
                            public void onSuccess(BaseEntity<Object> data) {
                                super.onSuccess(data);
                                LockConfig.clear(UnlockActivity.this);
                                SessionConfig.reset();
                                SessionConfig.setLogout(true);
                            }

                            @Override
                            public void onFail() {
                                super.onFail();
                            }
                        });
                        // These steps run at once, without waiting for the unregister result.
                        UserManager.clear();
                        CalendarHelper.updateRemindFlag(0, 32);
                        ActivityUtils.switchToActivity(UnlockActivity.this, LoginActivity.class);
                        // Leaves the login screen as the only open activity.
                        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //nothing
                    }
                }).show();
    }

    private void refreshDigitViews(){
        // A slot shows as checked exactly when it holds a digit.
        for (int i=0; i<inputDigits.length; i++) {
            if (inputDigits[i] == -1) {
                digitViews[i].setChecked(false);
            } else {
                digitViews[i].setChecked(true);
            }
        }
    }


    @Override
    public void onClear() {
        LogUtils.debug(TAG, "点击清除按钮");
        //清除最后一个非-1的元素
        for (int i=inputDigits.length-1; i>=0; i--) {
            // When every slot is already empty, nothing changes.
            if (inputDigits[i] != -1) {
                inputDigits[i] = -1;
                break;
            }
        }
        refreshDigitViews();
    }

    @Override
    public void onDigitClick(int number) {
        LogUtils.debug(TAG, "点击数字");
        //填充空白的子项
        for (int i=0; i<inputDigits.length; i++) {
            if (inputDigits[i] == -1) {
                inputDigits[i] = number;
                break;
            }
        }
        String input = digitsToString(inputDigits);
        LogUtils.debug(TAG, "密码输入正确="+password.equals(input));
        refreshDigitViews();
        // With a four-digit password this is true only after the fourth digit, as the
        // digitsToString example shows.
        if (input.length() == password.length()) {
            if (password.equals(input)) {
                unlockAndFinish();
            } else {
                shakeDigits();
                // Four clears empty all four slots, last to first, so the next attempt starts
                // fresh.
                for (int i=0; i<4; i++) {
                    onClear();
                }
            }
        }
    }

    @Override
    public void onForgetPassword() {
        LogUtils.debug(TAG, "点击忘记密码按钮");
        showForgetPasswordDialog();
    }

    protected void shakeDigits() {
        AnimUtil.shake(rootLayout, 200, true);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the app stays locked.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.tv_unlock_with_fingerprint:
                LogUtils.debug(TAG, "点击使用指纹解锁");
                startFingerprint();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsFullScreen = false;
        mIsFixbug5497 = false;

        // The stored password is read before the keypad exists.
        password = LockConfig.getPassword(this);
        super.onCreate(savedInstanceState);
        setTitleBarVisible(View.GONE);
        initViews();

    }

    @Override
    protected void onPause() {
        super.onPause();
        stopFingerprint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts or resumes fingerprint reading each time the screen comes to the front.
        startFingerprint();
    }
}
