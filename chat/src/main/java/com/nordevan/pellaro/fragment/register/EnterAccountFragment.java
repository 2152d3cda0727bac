/*
 * Runs the account step of sign-up and then the password step inside one fragment. Tapping
 * continue may first verify an invite code through GuidePresenter. AccountCheckPresenter then
 * resolves the account's type, stores it in registerType, and checks whether the account is free.
 * A free account animates the password panel in. A taken one slides down a tip with a sign-in
 * link. Submitting the password calls the RegisterPresenter method chosen by registerType, and a
 * success result saves the account and opens the nickname screen. The back button and the edit
 * icon both undo the password step and re-enable the account input.
 */
package com.nordevan.pellaro.fragment.register;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.activity.register.RegisterSetNickNameActivity;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.AppPreferences;
import com.nordevan.pellaro.presenter.GuidePresenter;
import com.nordevan.pellaro.presenter.register.RegisterPresenter;
import com.nordevan.pellaro.presenter.register.AccountCheckPresenter;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.retorfit.web.WebUrls;
import com.nordevan.pellaro.utils.KeyboardUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.photoselector.c.ViewAnimation;

import org.apache.commons.lang3.StringUtils;

/**
 * Description : enter account fragment.
 */
public class EnterAccountFragment extends BaseRegisterFragment implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * The views below are bound in initView. The account and password layouts also get their
     * border drawable swapped by the focus listeners set up there.
     */
    private LinearLayout accountLayout;// account input layout
    private LinearLayout passwordLayout;// password input layout
    private LinearLayout nextLayout;// next step layout
    private TextView continueButton;// account continue step button
    private TextView registerBack;// account back step button
    private TextView registerNext;// submit registration button
    private EditText passwordInput;// password input
    /**
     * A ClearEditText rather than a plain EditText, so focus changes arrive through
     * setClearOnFocusChangeListener instead of the usual focus listener.
     */
    private ClearEditText accountInput;// account check view
    private ClearEditText inviteCodeInput;// 邀请码
    private CheckBox showPwCheckBox;// show password input view
    private ImageView editAccountView;// button to cancel input password  step
    private TextView alreadyAccountTip;// account already register tip
    private TextView alreadyAccountInputTip;// already registered tip below the account input
    private TextView userAgreementView;// user agreement view
    /**
     * Created once in initData. Its callback drives both the type lookup and the availability
     * check, and submitAccountCheck uses it without a null check.
     */
    AccountCheckPresenter accountCheckPresenter;// presenter for account check
    private RegisterPresenter registerPresenter;// register presenter
    /**
     * Built lazily the first time an invite code is verified, so it stays null whenever AppConfig
     * has invite codes disabled.
     */
    private GuidePresenter guidePresenter;// 邀请码验证
    /**
     * Both spans are built once and reused. The same sign-in span object is appended to two
     * different tip views.
     */
    private SpannableString agreementSpan;// agreement tip text
    private SpannableString signInSpan;// sign in button
    /**
     * Non-null only between an already-registered result and the next edit of the account text,
     * after which the watcher removes itself and this field is reset.
     */
    private TextWatcher accountWatcher;// account input text watcher
    private SignInListener signInListener;// sign in click listener
    /**
     * Each of these four animations is created on first use by switchPasswordStep and kept for
     * every later switch.
     */
    private ViewAnimation viewOutTopAnim;// out anim
    private ViewAnimation viewInTopAnim;// in anim
    private ViewAnimation viewDownAnim;// view down anim
    private ViewAnimation viewUpAnim;// view up anim
    /**
     * Hidden unconditionally by hideOrLayout at the end of initView.
     */
    private LinearLayout layoutOr;

    /**
     * Strength meter of up to three bars filled by updatePasswordStrength. The whole layout is
     * shown only during the password step.
     */
    private LinearLayout passwordLevelLayout;
    private View viewEnough;
    private View viewMedium;
    private View viewStrong;

    /**
     * Set from onRegisterTypeResolved. submitRegistration maps 1 to email, 2 to phone and 3 to
     * username. Analytics events log it minus one, so type 2 is sent as "1".
     */
    private int registerType;// 注册方式

    @Override
    public void initData() {
        super.initData();
        // The account-check presenter must exist before any click reaches submitAccountCheck,
        // which calls it without checking for null.
        initAccountCheckPresenter();
    }

    @Override
    public void initView() {
        super.initView();
        // The content layout has to be added before the findView calls below, since they look up
        // ids inside it.
        addContentView(R.layout.fragment_enter_account);
        accountLayout = findView(R.id.ly_account);
        passwordLayout = findView(R.id.ly_password);
        nextLayout = findView(R.id.register_next_layout);
        passwordLevelLayout = findView(R.id.layout_password_level);
        registerBack = findView(R.id.register_back);
        registerNext = findView(R.id.register_next);
        continueButton = findView(R.id.but_continue);
        passwordInput = findView(R.id.input_password);
        accountInput = findView(R.id.input_account);
        alreadyAccountInputTip = findView(R.id.already_account_input_tip);
        alreadyAccountTip = findView(R.id.already_account_tip);
        userAgreementView = findView(R.id.user_agreement);
        editAccountView = findView(R.id.edit_account);
        showPwCheckBox = findView(R.id.show_pw);
        viewEnough = findView(R.id.view_enough);
        viewMedium = findView(R.id.view_medium);
        viewStrong = findView(R.id.view_strong);
        // The fragment itself handles the show-password checkbox and all four buttons; onClick
        // dispatches them by view id.
        showPwCheckBox.setOnCheckedChangeListener(this);
        registerNext.setOnClickListener(this);
        registerBack.setOnClickListener(this);
        editAccountView.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        //密码强度监测
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates the strength bars on every edit. That includes clearPassword
                // emptying the field, which hides all three bars.
                String input = s.toString();
                updatePasswordStrength(input);
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A field keeps the white border while it has focus or still holds text, so a
                // filled field stays highlighted after focus moves away. Only an empty, unfocused
                // field turns gray.
                if (passwordInput.getText().length() > 0 || hasFocus){
                    passwordLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_white_stroke_gray));
                }else{
                    passwordLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_gray_stroke_gray));
                }
            }
        });

        accountInput.setClearOnFocusChangeListener(new ClearEditText.OnClearFocusChangeListener() {
            @Override
            public void onFocusChange2(View v, boolean hasFocus) {
                // Same filled-or-focused rule, but here the surrounding account layout is
                // recolored rather than the input itself.
                if (accountInput.getText().length() > 0 || hasFocus){
                    accountLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_white_stroke_gray));
                }else{
                    accountLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_gray_stroke_gray));
                }
            }
        });
        // Until this runs, inviteCodeInput is null and getInviteCode yields an empty string.
        initInviteCodeView();
        layoutOr =findView(R.id.layout_or);
        hideOrLayout();
    }

    /**
     * 初始化邀请码View
     */
    private void initInviteCodeView() {
        inviteCodeInput = findView(R.id.input_invite_code);
        // With invite codes disabled, the input is hidden and gets no focus listener, and
        // onContinueClicked skips verification entirely.
        if (!AppConfig.isInviteCodeEnabled()) {
            inviteCodeInput.setVisibility(View.GONE);
            return;
        }
        inviteCodeInput.setVisibility(View.VISIBLE);
        inviteCodeInput.setClearOnFocusChangeListener(new ClearEditText.OnClearFocusChangeListener() {
            @Override
            public void onFocusChange2(View v, boolean hasFocus) {
                // The invite input has no wrapping layout, so the input view itself gets the
                // border drawable.
                if (inviteCodeInput.getText().length() > 0 || hasFocus){
                    inviteCodeInput.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_white_stroke_gray));
                }else{
                    inviteCodeInput.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_gray_stroke_gray));
                }
            }
        });
    }

    private void hideOrLayout(){
        LogUtils.debug(tag, "initFbView SIGN_IN_WITH ->false");
        // The or-layout is always gone in this fragment; nothing here shows it again.
        layoutOr.setVisibility(View.GONE);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The tip texts are built here rather than in initView. Each setter relies on the views
        // bound there and on getString, which needs the fragment attached.
        setAlreadyAccountTipText();
        setAlreadyAccountInputTipText();
        setUserAgreementText();
    }

    private void setAlreadyAccountTipText() {
        // Plain text and a space, then the clickable sign-in span. LinkMovementMethod is what
        // routes taps to the span, and the transparent highlight color removes the tap flash.
        alreadyAccountTip.setText(getAlreadyAccountText() + " ");
        alreadyAccountTip.append(getSignInSpan());
        alreadyAccountTip.setMovementMethod(LinkMovementMethod
                .getInstance());
        alreadyAccountTip.setHighlightColor(Color.TRANSPARENT);
    }

    private void setAlreadyAccountInputTipText() {
        alreadyAccountInputTip.setText(getAlreadyAccountInputTipText() + " ");
        alreadyAccountInputTip.append(getSignInSpan());
        // Unlike the lower tip, this one ends with a question mark placed after the link.
        alreadyAccountInputTip.append("?");
        alreadyAccountInputTip.setMovementMethod(LinkMovementMethod
                .getInstance());
        alreadyAccountInputTip.setHighlightColor(Color.TRANSPARENT);
    }

    private void setUserAgreementText() {
        userAgreementView.setText(getString(R.string.register_user_agreement));
        // The agreement span opens the agreement page when tapped, and LinkMovementMethod is
        // required for that tap to reach it.
        userAgreementView.append(getAgreementSpan());
        userAgreementView.setMovementMethod(LinkMovementMethod
                .getInstance());
        userAgreementView.setHighlightColor(Color.TRANSPARENT);
    }

    private String getAccount() {
        // Trimmed, so input of only spaces counts as empty in every account check, and surrounding
        // spaces are never sent.
        return accountInput.getText().toString().trim();
    }

    private String getInviteCode() {
        // Returns an empty string until initInviteCodeView has bound the input. Otherwise the
        // trimmed text is passed to every register call and to the login jump.
        return null == inviteCodeInput ? "" : inviteCodeInput.getText().toString().trim();
    }

    private String getPassword() {
        // Trimmed like the account, so leading or trailing spaces are neither validated nor sent
        // nor passed to the nickname screen.
        return passwordInput.getText().toString().trim();
    }


    private String getAlreadyAccountText() {
        // The app name from AppConfig is substituted into the format string resource.
        return String.format(getResources().getString(R.string
                .register_already_account), AppConfig.getAppName());
    }

    private String getAlreadyAccountInputTipText() {
        return getString(R.string.register_already_account_input_tip);
    }

    private void clearPassword() {
        passwordInput.setText("");
    }

    private TextWatcher getAccountWatcher() {
        // Lazily creates a one-shot watcher. onAccountRegistered attaches it, and the first text
        // change hides the already-registered tip, detaches the watcher and nulls the field. The
        // next registered result then attaches a fresh instance.
        if (accountWatcher == null) {
            accountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // if content has changed, hide alreadyAccountInputTip.
                    toggleAlreadyAccountTip(false);
                    // Removing itself means later edits no longer trigger the hide call.
                    // toggleAlreadyAccountTip(false) would return early anyway once the tip is
                    // gone.
                    if (accountWatcher != null) {
                        accountInput.removeTextChangedListener(accountWatcher);
                        accountWatcher = null;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
        }
        return accountWatcher;
    }

    private SpannableString getAgreementSpan() {
        // Built on first call. The clickable span covers the whole string, from index 0 to its
        // length.
        if (agreementSpan == null) {
            String content = getString(R.string.agree_statement_blue);
            agreementSpan = new SpannableString(content);
            agreementSpan.setSpan(new AgreementSpan(getContext()), 0, content
                    .length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return agreementSpan;
    }

    private SpannableString getSignInSpan() {
        // Cached and shared. The same SpannableString is appended to both alreadyAccountTip and
        // alreadyAccountInputTip, and both reach login through one SignInListener.
        if (signInSpan == null) {
            String content = getResources().getString(R.string.register_sign_in);
            signInSpan = new SpannableString(content);
            signInSpan.setSpan(new SignInSpan(getContext(), getSignInListener()), 0, content
                    .length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return signInSpan;
    }

    private SignInListener getSignInListener() {
        if (signInListener == null) {
            signInListener = new SignInListener() {
                @Override
                public void onSignInClick() {
                    // Opens login prefilled with whatever is currently in the account field,
                    // trimmed, then logs the click.
                    LoginActivity.startWithAccount(getContext(), getAccount());
                    AnalyticsUtils.logEvent("cSignUpSI");
                }
            };
        }
        return signInListener;
    }

    private void initAccountCheckPresenter() {
        // Creates the presenter once. Its callback runs a two-stage check. Every outcome below
        // except the type lookup and onCheckFailed hides the progress that submitAccountCheck
        // showed.
        if (accountCheckPresenter == null) {
            accountCheckPresenter = new AccountCheckPresenter(new
                                                                      AccountCheckPresenter
                                                                              .AccountCheckCallback
                                                                      () {
                                                                  @Override
                                                                  public void onRegisterTypeResolved
                                                                          (final
                                                                                   int
                                                                                   registerType) {
                                                                      // Stage one: the resolved type is stored before
                                                                      // checkAccount starts. That way stage-two callbacks,
                                                                      // submitRegistration and the analytics calls all
                                                                      // read the type of this account.
                                                                      EnterAccountFragment.this
                                                                              .registerType =
                                                                              registerType;
                                                                      accountCheckPresenter.checkAccount
                                                                              (getAccount());
                                                                  }

                                                                  @Override
                                                                  public void onAccountAvailable() {
                                                                      // account is valid step into
                                                                      // password input step.
                                                                      listener.showProgress(false,
                                                                              "");
                                                                      // The account input stays non-focusable from
                                                                      // submitAccountCheck, so the account cannot change
                                                                      // while the password is entered. Only the edit icon
                                                                      // or the back button re-enables it.
                                                                      setNextButtonDone();
                                                                      switchPasswordStep(true);
                                                                      setContinueVisibility
                                                                              (View.GONE);
                                                                      setUserAgreementVisibility
                                                                              (View.VISIBLE);
                                                                      setPasswordLevelVisibility(View.VISIBLE);
                                                                      setAlreadyAccountTipVisibility(View.GONE);
                                                                      // Logs registerType minus one as text, for example
                                                                      // type 1 logs "0".
                                                                      AnalyticsUtils.logEventWithParams("aSignUpN", EventParams.single(registerType - 1 + ""));
                                                                  }

                                                                  @Override
                                                                  public void onAccountRegistered()
                                                                   {
                                                                      listener.showProgress(false,
                                                                              "");
                                                                      // The one-shot watcher is attached before the tip
                                                                      // slides down, so any later edit of the account
                                                                      // collapses the tip again.
                                                                      accountInput
                                                                              .addTextChangedListener
                                                                                      (getAccountWatcher
                                                                                              ());
                                                                      toggleAlreadyAccountTip(true);
                                                                      // focusAccountInput makes the input focusable again
                                                                      // after submitAccountCheck locked it, so the user
                                                                      // can correct the account.
                                                                      focusAccountInput();
                                                                      AnalyticsUtils.logEventWithParams("aSignUpN", EventParams.single("3"));
                                                                  }

                                                                  @Override
                                                                  public void onCheckError
                                                                          (final String msg) {
                                                                      listener.showProgress(false,
                                                                              "");
                                                                      // The input becomes editable again, and the message
                                                                      // supplied by the presenter is shown as a toast.
                                                                      focusAccountInput();
                                                                      ToastUtils.show(msg);
                                                                      AnalyticsUtils.logEventWithParams("aSignUpN", EventParams.single("4"));
                                                                  }

                                                                  @Override
                                                                  public void onJumpToLogin(int
                                                                                                    loginType) {
                                                                      LogUtils.debug(tag,
                                                                              "jumpLoginPage");
                                                                      listener.showProgress(false,
                                                                              "");
                                                                      // Login is opened with the current account, the
                                                                      // invite code and the login type supplied by the
                                                                      // presenter.
                                                                      LoginActivity
                                                                              .startWithInvite
                                                                                      (getContext(),
                                                                                              getAccount(),
                                                                                              getInviteCode(), loginType);
                                                                  }


                                                                  @Override
                                                                  public void onCheckFailed
                                                                          (final String msg) {
                                                                      // This outcome calls onFinish on the host listener
                                                                      // instead of hiding progress. The account input is
                                                                      // still made focusable again.
                                                                      if (listener != null) {
                                                                          listener.onFinish();
                                                                      }
                                                                      focusAccountInput();
                                                                      AnalyticsUtils.logEventWithParams("aSignUpN", EventParams.single("4"));
                                                                  }
                                                              });
        }
    }

    private void initInviteCodePresenter() {
        // Created on the first invite-code check only. Code 1 continues into submitAccountCheck,
        // code 0 shows the invalid-code toast, and any other code only hides the progress.
        if (guidePresenter == null) {
            guidePresenter = new GuidePresenter(new GuidePresenter.InviteCodeCallback() {
                @Override
                public void onFailed() {
                    listener.showProgress(false, "");
                }

                @Override
                public void onStateLoaded(int code) {
                    listener.showProgress(false, "");
                    if (1 == code) {
                        submitAccountCheck();
                    } else if (0 == code) {
                        ToastUtils.showRes(R.string.invalid_invite_code);
                    }
                }
            });
        }
    }

    private void focusAccountInput() {
        // Undoes the lock from setAccountInputEnabled(false), but unlike enabling through that
        // method it does not show the keyboard.
        accountInput.setFocusable(true);
        accountInput.setFocusableInTouchMode(true);
        accountInput.requestFocus();
    }

    // shows or hides the already-registered tip below the account input with a height animation
    private void toggleAlreadyAccountTip(boolean isReverse) {
        // Showing makes the tip visible at once. Its height then grows from 0 to the account
        // input's current height over 200 ms, so the tip ends exactly as tall as the input.
        if (isReverse) {
            alreadyAccountInputTip.setVisibility(View.VISIBLE);
            ValueAnimator va = ValueAnimator.ofInt(0, accountInput.getHeight());
            va.setDuration(200);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    int curValue = (Integer) animation.getAnimatedValue();
                    // update tip height
                    alreadyAccountInputTip.getLayoutParams().height = curValue;
                    alreadyAccountInputTip.requestLayout();
                }
            });
            va.start();
        } else {
            // Hiding a tip that is not visible returns early. Repeated hide calls, from the
            // watcher or from submitAccountCheck, therefore never animate a tip that was never
            // shown.
            if (alreadyAccountInputTip.getVisibility() != View.VISIBLE) {
                return;
            }
            // Height shrinks from the input's height to 0. The tip is set to GONE only when the
            // animation ends, so it keeps its space until then.
            ValueAnimator va = ValueAnimator.ofInt(accountInput.getHeight(), 0);
            va.setDuration(200);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int curValue = (Integer) animation.getAnimatedValue();
                    // update tip height
                    alreadyAccountInputTip.getLayoutParams().height = curValue;
                    alreadyAccountInputTip.requestLayout();
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    alreadyAccountInputTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            va.start();
        }
    }

    private void setNextButtonDone() {
        // On the password step the same submit button reads as done instead of next.
        registerNext.setText(getString(R.string.register_done));
    }

    private void onContinueClicked() {
        // With invite codes off, the account check starts directly. Otherwise the code must pass
        // GuidePresenter first and returns here through onStateLoaded.
        if (!AppConfig.isInviteCodeEnabled()) {
            submitAccountCheck();
        } else {
            checkInviteCodeAndContinue();
        }
    }

    /**
     * 检查邀请码并确定操作逻辑
     */
    private void checkInviteCodeAndContinue() {
        // Both fields are required before the invite code is verified. The trimmed values are
        // checked, so spaces alone fail.
        if (StringUtils.isEmpty(getAccount())){//账号为空
            ToastUtils.showRes(R.string.check_account_empty);
            return;
        }
        if (StringUtils.isEmpty(getInviteCode())) {//邀请码为空
            ToastUtils.showRes(R.string.invite_code_empty);
            return;
        }
        // The presenter is created only now. Progress stays shown until onFailed or onStateLoaded
        // hides it.
        initInviteCodePresenter();
        listener.showProgress(true, "");
        guidePresenter.verifyInviteCode(getInviteCode());
    }

    private void submitAccountCheck() {
        if (StringUtils.isEmpty(getAccount())) {
            ToastUtils.showRes(R.string.check_account_empty);
        } else {
            // The account input is locked while the check runs and stays locked on success. The
            // callbacks that leave the user on the account step make it focusable again.
            setAccountInputEnabled(false);
            // Any tip from an earlier registered result is collapsed before the new check starts.
            toggleAlreadyAccountTip(false);
            listener.showProgress(true, "");
            // Only the type lookup starts here. onRegisterTypeResolved then starts checkAccount
            // for the same trimmed account.
            accountCheckPresenter.queryAccountType(getAccount());
        }
    }

    private void switchPasswordStep(boolean show) {
        // Passing true slides the continue button down and the password and next layouts in from
        // the top; passing false reverses it. Each animation is created once and reused.
        if (show) {
            setEditIconVisibility(View.VISIBLE);
            if (viewDownAnim == null) {
                viewDownAnim = new ViewAnimation(getContext(), R.anim.view_down);
            }
            setNextLayoutVisibility(View.VISIBLE);
            // The continue button is hidden only when its down animation ends. The next layout is
            // made visible both before the animations start and again in that end callback.
            viewDownAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    continueButton.setVisibility(View.GONE);
                    setNextLayoutVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            viewDownAnim.get().start(continueButton);
            if (viewInTopAnim == null) {
                viewInTopAnim = new ViewAnimation(getContext(), R.anim.view_in_top);
            }
            // The password panel is made visible before its slide-in starts, so the incoming
            // animation is drawn on a shown view.
            passwordLayout.setVisibility(View.VISIBLE);
            viewInTopAnim.get().start(passwordLayout);
            viewInTopAnim.get().start(nextLayout);
        } else {
            if (viewOutTopAnim == null) {
                viewOutTopAnim = new ViewAnimation(getContext(), R.anim.view_out_top);
            }
            if (viewUpAnim == null) {
                viewUpAnim = new ViewAnimation(getContext(), R.anim.view_up);
            }
            // One out-top animation runs on both layouts. When it starts, the next layout is
            // hidden and the continue button slides back up. When it ends, the password panel is
            // set to GONE.
            viewOutTopAnim.get().start(passwordLayout);
            viewOutTopAnim.get().start(nextLayout);
            viewOutTopAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setNextLayoutVisibility(View.GONE);
                    continueButton.setVisibility(View.VISIBLE);
                    viewUpAnim.get().start(continueButton);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    passwordLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void returnToAccountStep() {
        // Runs when the edit icon is tapped and performs the same steps as resetToAccountStep.
        // Clearing the password at the end also fires the strength watcher, which hides every bar
        // for the empty text.
        AnalyticsUtils.logEventWithParams("cPassBack", EventParams.single(registerType - 1 + ""));
        setAlreadyAccountTipVisibility(View.VISIBLE);
        setUserAgreementVisibility(View.GONE);
        // hide edit button
        setEditIconVisibility(View.GONE);
        // enable account check input
        setAccountInputEnabled(true);
        // switch password input step
        switchPasswordStep(false);
        // hide password level
        setPasswordLevelVisibility(View.GONE);
        // show account check continue button
        setContinueVisibility(View.VISIBLE);
        // clear input password
        clearPassword();
    }

    private void resetToAccountStep(){
        // Back-button handler. It logs the same event as the edit icon, restores the account step
        // and clears the password, so a new password must be typed after the next successful
        // check.
        AnalyticsUtils.logEventWithParams("cPassBack", EventParams.single(registerType - 1 + ""));
        setAlreadyAccountTipVisibility(View.VISIBLE);
        setUserAgreementVisibility(View.GONE);
        // hide edit button
        setEditIconVisibility(View.GONE);
        // enable account check input
        setAccountInputEnabled(true);
        // switch password input step
        switchPasswordStep(false);
        // hide password level
        setPasswordLevelVisibility(View.GONE);
        // show account check continue button
        setContinueVisibility(View.VISIBLE);
        // clear input password
        clearPassword();
    }

    private void setAlreadyAccountTipVisibility(int visibility) {
        alreadyAccountTip.setVisibility(visibility);
    }

    private void setAccountInputEnabled(boolean isEnabled) {
        // Focusability, not the enabled state, is what locks the field. Enabling also requests
        // focus and asks the host activity, cast to BaseActivity, to show the keyboard, passing
        // 300.
        accountInput.setFocusable(isEnabled);
        accountInput.setFocusableInTouchMode(isEnabled);
        if (isEnabled) {
            accountInput.requestFocus();
            ((BaseActivity) getActivity()).showSoftKeyBoard(accountInput, 300);
        }
    }

    private void setUserAgreementVisibility(int visibility) {
        userAgreementView.setVisibility(visibility);
    }

    private void setEditIconVisibility(int visibility) {
        editAccountView.setVisibility(visibility);
    }

    private void setNextLayoutVisibility(int visibility) {
        nextLayout.setVisibility(visibility);
    }

    private void setPasswordLevelVisibility(int visibility) {
        passwordLevelLayout.setVisibility(visibility);
    }

    private void setContinueVisibility(int visibility) {
        continueButton.setVisibility(visibility);
    }

    private void submitRegistration() {
        // Validation failures log "3" and stop before any progress is shown.
        if (!validatePassword()) {
            AnalyticsUtils.logEventWithParams("cPassNext", EventParams.single("3"));
            return;
        }
        listener.showProgress(true, getString(R.string.registering));

        String typeStr;
        // registerType picks the presenter call, and the logged typeStr always equals registerType
        // minus one, so 3 gives "2". Any other type returns without a register call or event.
        if (2 == registerType) {
            typeStr = "1";
            // For phone, the trimmed account is the fourth argument, the password the sixth and
            // the invite code the last; the other arguments are empty strings.
            getRegisterPresenter().registerWithPhone(getContext(),"",
                    "", getAccount(), "", getPassword(), getInviteCode());
        } else if (1 == registerType) {
            typeStr = "0";
            getRegisterPresenter().registerWithEmail(getContext(),"", getAccount(), getPassword(), getInviteCode());
        } else if (3 == registerType) {
            typeStr = "2";
            getRegisterPresenter().registerWithUsername(getContext(),"", getAccount(), getPassword(), getInviteCode());
        } else {
            return;
        }
        AnalyticsUtils.logEventWithParams("cPassNext", EventParams.single(typeStr));
    }

    private boolean validatePassword() {
        String nStr = getPassword();
        // An empty password and one rejected by EmailUtils.isValidPassword each show their own
        // message. The value checked is the trimmed text, so spaces alone count as empty.
        if(StringUtils.isEmpty(nStr)){
            ToastUtils.show(getString(R.string.register_password_empty_tip));
            return false;
        }else{
            if (!EmailUtils.isValidPassword(nStr)) {
                showToastRes(R.string.register_password_limit_tip);
                return false;
            }
            return true;
        }
    }

    private void updatePasswordStrength(String nStr){
        // Checks run from strongest to weakest and the first match wins: strong shows all three
        // bars, medium two, enough one, otherwise none. Lower bars take the tier's color, while
        // viewStrong keeps whatever color its layout gives it.
        if(EmailUtils.isPasswordStrong(nStr)){
            viewStrong.setVisibility(View.VISIBLE);
            viewMedium.setVisibility(View.VISIBLE);
            viewEnough.setVisibility(View.VISIBLE);
            viewEnough.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.password_strong));
            viewMedium.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.password_strong));
        }else if(EmailUtils.isPasswordMedium(nStr)){
            viewStrong.setVisibility(View.INVISIBLE);
            viewMedium.setVisibility(View.VISIBLE);
            viewEnough.setVisibility(View.VISIBLE);
            viewEnough.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.password_medium));
            viewMedium.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.password_medium));
        }else if(EmailUtils.isPasswordEnough(nStr)){
            viewStrong.setVisibility(View.INVISIBLE);
            viewMedium.setVisibility(View.INVISIBLE);
            viewEnough.setVisibility(View.VISIBLE);
            viewEnough.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.password_enough));
        }else{
            viewStrong.setVisibility(View.INVISIBLE);
            viewMedium.setVisibility(View.INVISIBLE);
            viewEnough.setVisibility(View.INVISIBLE);
        }
    }

    public RegisterPresenter getRegisterPresenter(){
        // Created on first submit. The callback hides progress for every outcome, and on code 0
        // saves the account and opens the nickname screen with the password and account.
        if(registerPresenter == null){
            registerPresenter = new RegisterPresenter(new RegisterPresenter.RegisterCallback() {
                @Override
                public void onRegisterError() {
                    listener.showProgress(false, "");
                    // The error path logs registerType minus one paired with "1", while the result
                    // path below logs loginType minus one instead.
                    AnalyticsUtils.logEventWithParams("aRegister", EventParams.pair((registerType - 1) + "", "1"));
                }

                @Override
                public void onRegisterResult(int code, Self selfInfo, String msg, int loginType) {
                    listener.showProgress(false, "");
                    // loginType from the result, not registerType, chooses which account store is
                    // written. Types 1, 3 and 2 are handled; any other type saves nothing and
                    // opens no screen but still logs success.
                    if (0 == code) {
                        if (1 == loginType){
                            AppPreferences.saveEmailAccount(getContext(),getAccount());
                            AppPreferences.saveRegisterType(getContext(),1);
                            // The last argument is true for every type; the nickname screen also
                            // receives the trimmed password as typed.
                            RegisterSetNickNameActivity.start(getContext(), 1, getPassword(), getAccount(), true);
                        } else if (3 == loginType) {
                            AppPreferences.saveUsernameAccount(getContext(),getAccount());
                            AppPreferences.saveRegisterType(getContext(),3);
                            RegisterSetNickNameActivity.start(getContext(), 3, getPassword(), getAccount(), true);
                        } else if (2 == loginType) {
                            AppPreferences.savePhoneAccount(getContext(),getAccount());
                            AppPreferences.saveRegisterType(getContext(),2);
                            RegisterSetNickNameActivity.start(getContext(), 2, getPassword(), getAccount(), true);
                        }
                        AnalyticsUtils.logEventWithParams("aRegister", EventParams.pair((loginType - 1) + "", "0"));
                    } else if (1 == code) {
                        ToastUtils.show(msg);
                        AnalyticsUtils.logEventWithParams("aRegister", EventParams.pair((loginType - 1) + "", "1"));
                    }
                }
            });
        }
        return registerPresenter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password characters and unchecked masks them again, both through
        // KeyboardUtils on the password input.
        if (isChecked) {
            KeyboardUtils.showPassword(passwordInput);
        } else {
            KeyboardUtils.hidePassword(passwordInput);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. This switch then routes by id, and ids not
        // listed do nothing here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.but_continue:
                onContinueClicked();
                break;
            case R.id.register_next:
                submitRegistration();
                break;
            case R.id.register_back:
                resetToAccountStep();
                break;
            case R.id.edit_account:
                returnToAccountStep();
                break;
        }
    }

    /**
     * Implemented once in getSignInListener and handed to SignInSpan, so both tip links share it.
     */
    public interface SignInListener {
        void onSignInClick();
    }

    /**
     * Clickable text that forwards taps to its listener and draws in text_blue. It keeps the
     * context only to read that color.
     */
    public class SignInSpan extends ClickableSpan {

        private Context context;
        private SignInListener listener;

        public SignInSpan(Context context, SignInListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            // A null listener makes the span draw as a link but ignore taps.
            if (listener != null) {
                listener.onSignInClick();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding without calling super drops ClickableSpan's default underline, leaving
            // only the blue color.
            ds.setColor(context.getResources().getColor(R.color.text_blue));
        }
    }


    /**
     * Opens the agreement page in BrowserWithVideoActivity, titled with the same agreement string,
     * and logs the click with registerType minus one.
     */
    public class AgreementSpan extends ClickableSpan {
        private Context context;

        public AgreementSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            // The URL comes from WebUrls using the span's stored context. startActivity is the
            // fragment's, reached from this inner class.
            Intent intent = BrowserWithVideoActivity.getIntent(context, getResources().getString(R.string.agree_statement_blue), WebUrls.getAgreementUrl(context));
            startActivity(intent);
            AnalyticsUtils.logEventWithParams("cPassPaper", EventParams.single(registerType - 1 + ""));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.text_blue));
        }
    }

}
