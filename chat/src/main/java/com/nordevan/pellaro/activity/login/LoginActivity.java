/*
 * Runs the sign-in screen. onCreate builds and wires the views, adds a layout listener that
 * scrolls the page when the keyboard covers the form, then reads the launch extras to prefill the
 * account and to choose which tips, register link and migration page to show; onNewIntent repeats
 * that intent step for each new launch. A login tap trims both fields and classifies the account
 * as email (1), phone (2) or username (3). It validates the account, showing a toast on the first
 * failure, and passes type, account, password and invite code to the inherited sign-in presenter.
 * The type is kept in the inherited retryCount field, which a later ContinueLoginEvent reuses to
 * resend the login.
 */
package com.nordevan.pellaro.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.DebugToolActi;
import com.nordevan.pellaro.activity.ForgetPwdActi;
import com.nordevan.pellaro.activity.RegisterActivity;
import com.nordevan.pellaro.activity.RegisterByNumberActivity;
import com.nordevan.pellaro.activity.WelcomeGuideActivity;
import com.nordevan.pellaro.activity.migration.MigrateActivity;
import com.nordevan.pellaro.activity.migration.progress.RestoreProgressActivity;
import com.nordevan.pellaro.cache.model.CacheCleaner;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.login.ContinueLoginEvent;
import com.nordevan.pellaro.manager.CallManager;
import com.nordevan.pellaro.retorfit.api.ApiUrls;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ClipboardUtils;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.KeyboardUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ClearEditText;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * Login Activity
 */
public class LoginActivity extends SignInWithActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Stays 0 unless the launch extras carry "is_vip". When an invite code is present, the
     * forgot-password link works only if this equals 1.
     */
    private int isVip = 0;
    /**
     * Only y is used: the screen position the form must keep visible above the keyboard, computed
     * once on the first layout pass.
     */
    private Point scrollPoint = new Point();
    /**
     * Guards the one-time measurement in the global layout listener, because that listener fires
     * again on every relayout, including keyboard show and hide.
     */
    boolean firstLayout = true;
    boolean loggingIn;

    private RelativeLayout root_view;

    private ImageView vanishIcon;
    private ClearEditText et_account;
    private EditText et_password;
    private CheckBox show_pw_checkBox;
    private TextView login;
    /**
     * no account tip
     */
    private TextView noAccountTip;

    private LinearLayout layout_or;

    /**
     * already account tip
     */
    private TextView alreadyAccountTip;


    /**
     * password layout
     */
    private LinearLayout passwordLayout;
    /**
     * Replaced by the "invite_code" extra whenever the intent has extras, and Bundle.getString
     * gives null for an absent key, so it may become null. Its checks use StringUtils.isEmpty,
     * which treats null as empty.
     */
    private String inviteCode = "";

    /**
     * Uptime of the previous logo tap, taken from elapsedRealtime so changes to the wall clock
     * don't affect the 800 ms window.
     */
    private long lastClickTime;
    /**
     * Consecutive quick logo taps counted so far; reset to 0 by a slow tap or after the debug tool
     * opens.
     */
    private int clickCount;
    /**
     * jump page
     */
    private String jumpPage = "";
    /** Login account ,the account transferred to LoginActivity explicitly */
    private String signInAccount;

    /**
     * Counts quick clicks on the logo and opens the debug tool after enough of them
     */
    private void countDebugClick() {
        // Trace: the first tap usually resets the count to 0, the next five taps each within 800
        // ms raise it to 5, and the seventh opens the debug tool and resets to 0. Any gap over 800
        // ms starts over.
        long time = SystemClock.elapsedRealtime();
        long interval = time - lastClickTime;
        if (interval <= 800) {
            if (clickCount < 5) {
                clickCount++;
            } else {
                ActivityUtils.startActivity(this, DebugToolActi.class);
                clickCount = 0;
            }
        } else {
            clickCount = 0;
        }
        LogUtils.info(TAG, "clickTimes " + clickCount + " interval " + interval);
        // Updated on every tap, slow or fast, so each interval is measured from the tap just
        // before it.
        lastClickTime = time;
    }

    public static void start(Context context) {
        // No bundle is passed, so the intent step keeps the field defaults unless the launching
        // code adds extras.
        ActivityUtils.startActivity(context, LoginActivity.class);
    }

    public static void startWithAccount(Context context, String signInAccount){
        Bundle bundle = new Bundle();
        // The key matches the one read back in requestTeamList; the account then takes priority
        // over any saved or clipboard value.
        bundle.putString("sign_in_account", signInAccount);
        ActivityUtils.startActivity(context, LoginActivity.class, bundle);
    }
    public static void startWithInvite(Context context, String signInAccount, String inviteCode,
            int isVip) {
        // Supplying an invite code also makes the already-account tip visible and limits
        // forgot-password to VIP users (is_vip 1).
        Bundle bundle = new Bundle();
        bundle.putString("sign_in_account", signInAccount);
        bundle.putString("invite_code", inviteCode);
        bundle.putInt("is_vip", isVip);
        ActivityUtils.startActivity(context, LoginActivity.class, bundle);
    }

    private TextView forgetPasswordView;

    private TextView registerView;


    @Override
    public boolean isTouchOutsideEdit(View view, MotionEvent event) {
        // Only touches that start on an EditText are tested; for any other view the touch counts
        // as inside.
        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            et_account.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            // The box starts at the account field's window position, is as wide as that field, and
            // is as tall as both fields together, which assumes the password field sits right
            // below it. Example: account at (40,300), 600 wide, both fields 100 high: the box is x
            // 40..640, y 300..500, so a touch at y 520 returns true.
            int bottom = top + et_account.getHeight() + et_password.getHeight();
            int right = left + et_account.getWidth();
            // Strict comparisons, so a touch exactly on an edge counts as outside.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean isBackHandled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Each branch is chosen by view id; a view wired to this listener but not listed here is
        // ignored.
        if (vId == R.id.btn_login) {
            LogUtils.info(TAG, "onClick login");
            doLogin();

        } else if (vId == R.id.tv_forget_password) {
            onForgetPasswordClick();

        } else if (vId == R.id.iv_vanish) {
            countDebugClick();

        } else if (vId == R.id.leftLayout) {
            // The guide is opened with 1 and this screen is finished, so back from the guide does
            // not return to login.
            WelcomeGuideActivity.startGuide(this, 1);
            finish();

        } else if (vId == R.id.rightLayout) {
            RegisterActivity.start(this);

            // The signup analytics event is sent after the register screen is started, with empty
            // parameters.
            AnalyticsUtils.onEvent("cSignup", EventParams.empty());
        } else if(vId == R.id.tv_register){
            gotoWebRegister();
        }
    }

    /**
     * Hide the no account tip
     */
    private void reportLoginType() {
        noAccountTip.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come before initSignInPresenter, because requestTeamList reads
        // getIntent(). If the new intent has no extras, the earlier account, invite code, jump
        // page and VIP values stay as they were.
        super.onNewIntent(intent);
        LogUtils.info(TAG, "onNewIntent");
        setIntent(intent);
        initSignInPresenter();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Checked shows the password as plain text and opens the keyboard; unchecked masks it
        // again and closes the keyboard.
        if (isChecked) {
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            KeyboardUtils.show(et_password);
        } else {
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            KeyboardUtils.hide(et_password);
        }
        // Puts the cursor back at the end of the password after the display mode changes.
        et_password.setSelection(et_password.getText().length());
    }

    /**
     * Init title bar and views
     */
    private void initPresenters() {
        // init title
        setMidText(R.string.login);
        setRightTvText(R.string.register);
        // Title texts and colours are set, but the whole title bar is then hidden, and the intent
        // step also hides its left and right parts.
        setTitleBarVisible(View.GONE);
        setRightTvColor(getResources().getColor(R.color.confirm_bt_color));
        setRightLayoutEnable(true);
        findViewById(R.id.midTxt).setOnClickListener(this);
        setBackType(2);
        setLeftTvBackground(R.drawable.ic_title_bar_back);
        // Every findViewById below depends on this layout having been set first.
        setContentView(R.layout.page_login);

        root_view = (RelativeLayout) findViewById(R.id.root_view);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_password);
        et_account = (ClearEditText) findViewById(R.id.input_account);
        et_password = (EditText) findViewById(R.id.input_password);
        login = (TextView) findViewById(R.id.btn_login);
        forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);
        vanishIcon = (ImageView) findViewById(R.id.iv_vanish);
        registerView = (TextView) findViewById(R.id.tv_register);
        noAccountTip = (TextView) findViewById(R.id.no_account_tip);
        show_pw_checkBox = (CheckBox) findViewById(R.id.show_pw);
        alreadyAccountTip = (TextView) findViewById(R.id.already_account_input_tip);
        show_pw_checkBox.setOnCheckedChangeListener(this);
        // Font of password inputBox follows the font of account
        et_password.setTypeface(et_account.getTypeface());
        registerView.setOnClickListener(this);
        login.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        vanishIcon.setOnClickListener(this);

        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The grey outline is used only for an empty, unfocused field; typing or focusing
                // switches to the white one. The account field below follows the same rule.
                if (StringUtils.isEmpty(et_password.getText()) && !hasFocus) {
                    passwordLayout.setBackground(ContextCompat.getDrawable(LoginActivity.this,
                            R.drawable.shape_gray_stroke_gray));
                } else {
                    passwordLayout.setBackground(ContextCompat.getDrawable(LoginActivity.this,
                            R.drawable.shape_white_stroke_gray));
                }
            }
        });
        et_account.setClearOnFocusChangeListener(new ClearEditText.OnClearFocusChangeListener() {

            @Override
            public void onFocusChange2(final View v, boolean hasFocus) {
                if (StringUtils.isEmpty(et_account.getText()) && !hasFocus) {
                    et_account.setBackground(ContextCompat.getDrawable(LoginActivity.this,
                            R.drawable.shape_gray_stroke_gray));
                } else {
                    et_account.setBackground(ContextCompat.getDrawable(LoginActivity.this,
                            R.drawable.shape_white_stroke_gray));
                }
            }
        });
        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                    final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count) {
                // Keeps the account outline in step with its content while typing, since the focus
                // listener runs only when focus changes.
                if (!StringUtils.isEmpty(et_account.getText())) {
                    et_account.setBackground(ContextCompat.getDrawable(LoginActivity.this,
                            R.drawable.shape_white_stroke_gray));
                } else {
                    et_account.setBackground(ContextCompat.getDrawable(LoginActivity.this,
                            R.drawable.shape_gray_stroke_gray));
                }

                // Any edit of the account hides the already-account tip shown for invite launches.
                if (alreadyAccountTip.getVisibility() == View.VISIBLE) {
                    alreadyAccountTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
        // Must be assigned before handleSignInSuccess, which hides this layout.
        layout_or = (LinearLayout) findViewById(R.id.layout_or);
        handleSignInSuccess();
    }

    /**
     * Listen to keyboard event
     */
    private void setupKeyboardScroll(final View rootView, final View view) {

        // The listener is never removed, so it runs for every layout pass for as long as the
        // activity lives.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (firstLayout) {
                            // First layout, calculate the position of login button
                            int[] location = new int[2];
                            // Screen coordinates, so the target y can be compared with the visible
                            // display frame below.
                            view.getLocationOnScreen(location);
                            scrollPoint.set(0, location[1] + view.getHeight());
                            // The kept target is the given view's top on screen plus the login
                            // button's height plus 10 pixels.
                            scrollPoint.set(0, location[1] + login.getHeight() + 10);
                            firstLayout = false;
                        }
                        // Keyboard event to check if it needs to rise
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        // The visible frame's top is taken as the status bar height, and both
                        // bottoms are moved into that same origin.
                        int statusBarH = r.top;
                        final int bottom = scrollPoint.y - statusBarH;
                        final int visibleBottom = r.bottom - statusBarH;
                        // Example: target 1530, status bar 60, so bottom is 1470; with the
                        // keyboard open r.bottom is 1200, so visibleBottom is 1140 and the root
                        // scrolls up 330. When the keyboard closes, the second branch scrolls back
                        // to 0.
                        if (visibleBottom < bottom) {
                            // Scrolling is posted 10 ms later instead of being done inside the
                            // layout callback.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rootView.scrollTo(0, bottom - visibleBottom);
                                }
                            }, 10);
                        } else {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rootView.scrollTo(0, 0);
                                }
                            }, 10);
                        }
                    }
                });
    }

    /**
     * Detects the type of account
     *
     * @param account account
     * @return type of account
     */
    private int detectAccountType(String account) {
        int type;
        // Any '@' makes the account an email, even a malformed one; checkEmail then rejects the
        // bad format. The codes 1, 2 and 3 match the saved login type read in
        // fillAccountFromHistory.
        if (account.contains("@")) {
            // email
            type = 1;
        } else {
            if (EmailUtils.isPhone(account)) {
                // phone number
                type = 2;
            } else {
                // user name
                type = 3;
            }
        }
        return type;
    }

    /**
     * Detect if the account is correct
     *
     * @param account
     * @param type
     * @return true:correct false:error
     */
    private boolean checkAccount(String account, int type) {
        boolean result;
        // Types other than 1 or 2 fall through to the username check.
        if (type == 1) {
            result = checkEmail(account);
        } else if (type == 2) {
            result = checkPhone(account);
        } else {
            result = checkUsername(account);
        }
        return result;
    }

    /**
     * Check if the email is empty and the format is correct
     *
     * @param email
     * @return true:Correct email format and not empty;false:incorrect
     */
    private boolean checkEmail(String email) {
        boolean result;
        int resId = 0;
        // resId is set in each failing branch, so a toast is never shown with resource 0.
        if (TextUtils.isEmpty(email)) {
            //The email address cannot be empty
            resId = R.string.email_empty;
            result = false;
        } else if (!EmailUtils.isEmail(email)) {
            //The format of mailbox is not correct
            resId = R.string.email_format_is_not_correct;
            result = false;
        } else {
            result = true;
        }
        if (!result) {
            toast(resId);
        }
        return result;
    }

    /**
     * Check that the phone is not empty and its format is correct
     *
     * @param phone
     * @return true:Correct mobile phone number and not empty;false:incorrect
     */
    private boolean checkPhone(String phone) {
        // Starts as true and is cleared only by a failing check, unlike the sibling checks, which
        // set every branch.
        boolean result = true;
        int resId = 0;
        if (TextUtils.isEmpty(phone)) {
            // The cell phone number cannot be empty
            resId = R.string.phone_empty;
            result = false;
        } else if (!EmailUtils.isPhone(phone)) {
            // The format of cell phone number is incorrect
            resId = R.string.phone_format_is_not_correct;
            result = false;
        }
        if (!result) {
            toast(resId);
        }
        return result;
    }

    /**
     * Check that the username is not empty and its format is correct
     *
     * @param username
     * @return true:correct false:error
     */
    private boolean checkUsername(String username) {
        boolean result;
        int resId = 0;
        if (TextUtils.isEmpty(username)) {
            resId = R.string.username_empty;
            result = false;
        } else if (!EmailUtils.isUsername((username))) {
            resId = R.string.username_format_is_not_correct;
            result = false;
        } else {
            result = true;
        }
        if (!result) {
            toast(resId);
        }
        return result;
    }

    /**
     * Check that the password is not empty and its length is valid
     *
     * @param password
     * @return true:correct false:error
     */
    private boolean checkPassword(String password) {
        boolean result;
        int resId = 0;
        if (TextUtils.isEmpty(password)) {
            resId = R.string.password_empty;
            result = false;
        } else if (!EmailUtils.isPassword(password)) {
            resId = R.string.password_length_limit;
            result = false;
        } else {
            result = true;
        }
        if (!result) {
            toast(resId);
        }
        return result;
    }


    /**
     * Fill account
     *
     * @param account
     * @return true:The account is filled in.
     * false:The account is empty.
     */
    private boolean fillAccount(String account) {
        // Null or empty values leave the field untouched and return false, so the caller can move
        // to the next source. On success the cursor goes to the end.
        if (!StringUtils.isEmpty(account)) {
            et_account.setText(account);
            et_account.setSelection(account.length());
            return true;
        }
        return false;
    }


    /**
     * Shows the web register entry only when register info is available
     */
    private void initTeamListPresenter() {
        // When web register is disabled, the register link keeps whatever visibility the layout
        // gives it.
        if (AppConfig.isWebRegisterEnabled()) {
            // The register info is read on a background thread, and the view is changed only in
            // the continuation on the UI thread executor.
            Task.call(new Callable<String>() {
                @Override
                public String call() {
                    return SessionConfig.getRegisterInfo();
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
                @Override
                public Object then(Task<String> task) {
                    // A null or empty result hides the register link.
                    if (StringUtils.isEmpty(task.getResult())) {
                        registerView.setVisibility(View.GONE);
                    } else {
                        registerView.setVisibility(View.VISIBLE);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

        }
    }

    private void initFbView() {
        // Only hides the no-account tip.
        reportLoginType();
    }

    /**
     * Get already input
     */
    private String getAccountText() {
        return et_account.getText().toString().trim();
    }

    /**
     * Get already input
     */
    private String getPasswordText() {
        // The password is trimmed, so leading and trailing spaces are dropped before both
        // validation and sending.
        return et_password.getText().toString().trim();
    }

    private void doLogin() {
        loggingIn = true;
        final String account = getAccountText();
        final String password = getPasswordText();
        // Checks stop at the first failure, each showing its own toast, and no progress dialog
        // appears.
        if (StringUtils.isEmpty(account)) {
            toast(R.string.account_empty);
            LogUtils.info(TAG, "doLogin account->error");
            return;
        }
        // The account type is stored in the inherited retryCount so onEventMainThread can resend
        // with the same type.
        retryCount = detectAccountType(account);
        if (!checkAccount(account, retryCount)) {
            LogUtils.info(TAG, "doLogin checkAccount->error");
            return;
        }
        if (!checkPassword(password)) {
            LogUtils.info(TAG, "doLogin password->error");
            return;
        }
        String formAccount = account ;
        if (retryCount == 1) {
            // Case-insensitive account mail
            formAccount = account.toLowerCase();
        }
        // The progress dialog is shown before the presenter call; the invite code may be null
        // here.
        showProgressDialog(R.string.login_ing);
        signInPresenter.login(this, retryCount, formAccount, password, inviteCode);
    }

    /**
     * Hide the sign in with other accounts layout
     */
    private void handleSignInSuccess() {
        LogUtils.info(TAG, "initFbView SIGN_IN_WITH ->" + false);
        // The "or sign in with" section is always hidden.
        layout_or.setVisibility(View.GONE);
    }

    /**
     * Read the intent data and set up the page
     */
    private void initSignInPresenter() {
        // Runs on first create and on each new intent.
        ApiCallback.destoryLoginStatusExpiredDialog();

        // Extras must be read first, because the account fill, the already-account tip and the
        // migration step below all use the fields set there.
        requestTeamList();

        fillAccountFromHistory();
        // The password is cleared on every run, including a new intent that arrives while the
        // screen is open.
        clearPassword();
        hideRightLayout();
        hideLeftLayout();
        initTeamListPresenter();
        initFbView();
        updateAlreadyAccountTip();
        gotoMainActivity();
        fetchSelfInfo();
    }

    /**
     * Get extended data
     */
    private void requestTeamList() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // Absent keys come back as false, null or 0 from the Bundle getters, so a launch with
            // only an account resets the invite code and jump page to null and VIP to 0.
            clearLoginStack = data.getBoolean("not_login");
            signInAccount = data.getString("sign_in_account");
            inviteCode = data.getString("invite_code");
            jumpPage = data.getString("jump_page");
            isVip = data.getInt("is_vip");
        }
    }

    /**
     * Fill in the account from the passed account or the last login
     */
    private void fillAccountFromHistory() {
        // Order of sources: the account passed in, then the saved value for the last login type,
        // then the clipboard.
        boolean accountFilled = fillAccount(signInAccount);
        if (accountFilled)
        {
            return;
        }
        int loginType = SessionConfig.getLoginType(this);
        if (loginType == 1) {
            accountFilled = fillAccount(SessionConfig.getLastEmail(this));
            if (accountFilled) {
                return;
            }
        } else if (loginType == 2) {
            accountFilled = fillAccount(SessionConfig.getLastPhone(this));
            if (accountFilled) {
                return;
            }
        } else if (loginType == 3) {
            accountFilled = fillAccount(SessionConfig.getLastUsername(this));
            if (accountFilled) {
                return;
            }
        } else {
            // An unknown saved login type returns here, so the clipboard is not consulted in that
            // case.
            return;
        }
        fillAccountFromClipboard();
    }

    /**
     * Fill in the login name from the clipboard
     */
    private void fillAccountFromClipboard() {
        boolean filled = false;
        String clipData = ClipboardUtils.getText(this).toString();
        // Clipboard text is used only if it is shorter than 50 characters and looks like an email
        // or an account.
        if (!TextUtils.isEmpty(clipData) && clipData.length() < 50 && (EmailUtils.isEmail(clipData)
                || EmailUtils.isAccountFormat(clipData))) {
            et_account.setText(clipData);
            et_account.setSelection(clipData.length());
            filled = true;
        }
        // The clipboard is emptied only after its text was used, so a later visit won't fill in
        // the same text again.
        if (filled) {
            // Empty the clipboard
            ClipboardUtils.setText(this, "");
        }
    }

    /**
     * Cleaning the password
     */
    private void clearPassword() {
        et_password.setText("");
    }

    /**
     * Hide the right title layout
     */
    private void hideRightLayout() {
        setRightLayoutVisible(View.GONE);
    }

    private void hideLeftLayout() {
        setLeftLayoutVisible(View.GONE);
    }

    /**
     * Show the already-account tip only when an invite code was passed
     */
    private void updateAlreadyAccountTip() {
        // Null and empty both count as no invite code.
        if (StringUtils.isEmpty(inviteCode)) {
            alreadyAccountTip.setVisibility(View.GONE);
        } else {
            alreadyAccountTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Open the migration page when requested or pending
     */
    private void fetchSelfInfo() {
        // Calling equals on the literal makes a null jumpPage safe. The two jump values open their
        // page and skip the stored-state check.
        if ("migration_out".equals(jumpPage)) {
            MigrateActivity.start(this);
            return;
        }
        if ("migration_in".equals(jumpPage)) {
            RestoreProgressActivity.start(this);
            return;
        }
        int migrationState = CacheCleaner.getMigrationState();
        // Without a jump request, the migration page opens only when the edition allows migration
        // and the stored migration state is 1.
        if (EditionConfig.isMigrationEnabled() && migrationState == 1) {
            MigrateActivity.start(this);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        mIsFixbug5497 = false;
        mPingBarShow = false;
        super.onCreate(savedInstanceState);
        // Views must exist before the keyboard listener and the intent step use them.
        initPresenters();
        // The forgot-password link is passed as the view to keep visible, but the target y also
        // includes the login button's height.
        setupKeyboardScroll(root_view, forgetPasswordView);
        initSignInPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unregister the call service when not logged in
     */
    private void gotoMainActivity() {
        // Runs on each create and new intent; with no logged-in session, the call service is
        // unregistered.
        if (!SessionConfig.isLoggedIn(VanishApplication.getAppContext())) {
            // Not logged in: unregister the call service
            LogUtils.info(TAG, "checkUnRegisterLinphone not logined then unRegister>warn!");
            CallManager.getInstance().unRegister();
        }
    }

    /**
     * Retry the login when a continue-login event arrives
     *
     * @param event
     */
    public void onEventMainThread(final ContinueLoginEvent event) {
        LogUtils.info(TAG, "EBContinueLogin");
        // No resend without a password in the field.
        if (StringUtils.isEmpty(getPasswordText())) {
            return;
        }
        if (signInPresenter != null) {
            // Resent 50 ms later, with the presenter checked again inside the runnable. It reuses
            // the type saved by doLogin and an empty invite code, and the account is not
            // lowercased this time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (signInPresenter != null) {
                        showProgressDialog(R.string.login_ing);
                        signInPresenter.login(LoginActivity.this, retryCount, getAccountText(),
                                getPasswordText(), "");
                    }
                }
            }, 50);
        }
    }


    /**
     * Click Forgot Password
     */
    private void onForgetPasswordClick() {
        LogUtils.info(TAG, "onClick forget password mInviteCode = " + inviteCode + " IS_VIP = "
                + isVip);
        // With an invite code, only VIP users (is_vip 1) may go on; others get a toast telling
        // them to change the password elsewhere.
        if (!StringUtils.isEmpty(inviteCode) && isVip != 1) {
            ToastUtils.show(R.string.goto_old_apk_change_pw);
            return;
        }
        // Lowercased before the phone test; an empty field still opens the forgot-password page
        // with an empty account.
        String account = et_account.getText().toString().trim().toLowerCase();
        String phone = "0";
        if (EmailUtils.isPhone(account)) {
            // jump number registration
            RegisterByNumberActivity.startWithPhone(this, false, account);
            phone = "1";
        } else {
            ForgetPwdActi.start(this, account);
        }
        // The event parameter is "1" when the phone path was taken and "0" otherwise.
        AnalyticsUtils.onEvent("cSignInFogot", EventParams.of(phone));
    }


    /**
     * Open web page registration
     */
    private void gotoWebRegister() {
        // The register base URL and the stored query are joined, and the result is checked for
        // emptiness before use.
        String url = ApiUrls.getRegisterUrl() + SessionConfig.getRegisterQuery();
        if(StringUtils.isEmpty(url)){
            LogUtils.info(TAG, "gotoWebRegister url ->error");
            return;
        }
        // The from marker is added only once, even if the stored query already ends with it.
        if (! url.contains("&from=vanish")){
            url += "&from=vanish";
        }
        LogUtils.info(TAG, "gotoWebRegister url ->" + url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        // This string is the standard ACTION_VIEW action, so the system picks an app, usually a
        // browser, to open the URL.
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        startActivity(intent);
    }
}
