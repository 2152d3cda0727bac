/*
 * Lets the user invite a contact by typing a phone number or email address, and wires up the other
 * entry points: my QR code, share link, phone contacts and scan. Each text change in the input
 * runs four visibility updates that show or hide the tip, send button, country code selector and
 * the layout below the input. Sending runs submitInput for validation, then sendInvitation, which
 * hands the request to a lazily built InvitePresenter whose callback clears the input and shows a
 * result tip. The country code comes either from a background lookup of the local country or from
 * a CountryChangeEvent, and once an event has set it the background lookup no longer overwrites
 * it.
 */
package com.nordevan.pellaro.activity.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.country.CountryModel;
import com.nordevan.pellaro.activity.country.CountrySelectActivity;
import com.nordevan.pellaro.activity.phone.PhoneAddressActivity;
import com.nordevan.pellaro.activity.qrcode.ShowUserQrCodeActivity;
import com.nordevan.pellaro.activity.scan.ScanActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.event.CountryChangeEvent;
import com.nordevan.pellaro.invite.ContactInviter;
import com.nordevan.pellaro.presenter.invite.InvitePresenter;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ClipboardUtils;
import com.nordevan.pellaro.utils.CountryUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.DialogUtils;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NetworkUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.view.inputlimit.DealPasteListener;
import com.nordevan.pellaro.view.inputlimit.InputOverLimitClearEditText;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * 添加好友
 */

public class AddContactsActivity extends KeyBoardControlActi {

    /**
     * Null until initViews runs in onCreate; every handler below dereferences it, so no view code
     * may run before initViews.
     */
    private AddContactViews views = null;
    /** 是否选择了国家区号 */
    private boolean countrySelected = false;

    //邀请的逻辑处理器
    private InvitePresenter presenter;

    /**
     * Inflates the layout with setContentView before building AddContactViews, because
     * AddContactViews looks up each view by id in that layout.
     */
    private void initViews() {
        setMidText(R.string.add_contact);
        setContentView(R.layout.page_add_contacts);
        views = new AddContactViews(this);
        views.myQrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 我的二维码
                ShowUserQrCodeActivity.start(AddContactsActivity.this);
                AnalyticsUtils.logEvent("cInvMyQR");
            }
        });
        views.shareInvitationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享邀请
                shareInviteLink();
                AnalyticsUtils.logEvent("cInvLink");
            }
        });
        views.phoneContactsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 手机通信录
                PhoneAddressActivity.start(AddContactsActivity.this);
                AnalyticsUtils.logEvent("cInvPhCont");
            }
        });
        views.scanQrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 扫一扫
                PermissionUtils.requestCameraPermission(AddContactsActivity.this,
                        new PermissionUtils.PermissionCallback() {
                    @Override
                    public void gotPermissions() {
                        // 扫一扫
                        ScanActivity.start(AddContactsActivity.this, 3, null);
                    }

                    @Override
                    public void rejectPermissions(List<String> deniedPermissions) {
                        // Denial only shows a toast; the scanner is opened only from
                        // gotPermissions.
                        toast(R.string.no_camera_permission);
                    }

                    @Override
                    public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                        return false;
                    }
                });
                AnalyticsUtils.logEvent("cInvScan");
            }
        });
        views.inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus is logged; losing focus does nothing.
                if (b) {
                    AnalyticsUtils.logEvent("cInvEnter");
                }
            }
        });
        views.inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit runs these four updates in sequence, including the setText calls in
                // dealPaste and in the presenter's onSuccess, so clearing the input also hides the
                // send button and tip and shows the layout below.
                String content = editable.toString();
                updateTipVisibility(content);
                updateClearButton(content);
                updateCountryCodeVisibility(content);
                updateBelowInputVisibility(content);
            }
        });
        views.countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择国家编码
                CountrySelectActivity.start(AddContactsActivity.this);
            }
        });
        //输入邀请提示
        String tip = String.format(getString(R.string.add_contact_input_tip), AppConfig.getAppName());
        // The tip text is formatted once here with the app name; afterwards only its visibility
        // changes.
        views.inputTipView.setText(tip);
        views.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send button, the keyboard send action and the rightLayout click all end in
                // submitInput.
                AddContactsActivity.this.submitInput();
            }
        });
        //初始化输入框相关
        initInputListeners();
    }

    /**
     * 启动页面
     *
     * @param context context
     */
    public static void start(Context context) {
        ActivityUtils.startActivity(context, AddContactsActivity.class);
    }

    /**
     * 更新输入框提示
     *
     * @param content 输入的号码或邮箱地址
     */
    private void updateTipVisibility(String content) {
        // The tip is shown only while the input has text, which is the reverse of
        // updateBelowInputVisibility.
        if (TextUtils.isEmpty(content)) {
            views.inputTipView.setVisibility(View.GONE);
        } else {
            views.inputTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 聚焦到邮箱或手机号码输入框
     */
    private void focusInput() {
        showInputKeyboard();
    }

    /**
     * 更新发送按钮的显示状态
     *
     * @param content 输入框内容
     */
    private void updateClearButton(String content) {
        // The send button is visible only when the input is non-empty.
        if (TextUtils.isEmpty(content)) {
            views.sendButton.setVisibility(View.GONE);
        } else {
            views.sendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 让软键盘弹出
     */
    private void showInputKeyboard() {
        // Focusability is re-enabled before the soft keyboard is requested, so the keyboard can
        // attach to the input.
        views.inputView.setFocusable(true);
        views.inputView.setFocusableInTouchMode(true);
        showSoftKeyBoard(views.inputView);
    }

    /**
     * 按内容格式更新国家区号选区的显示或隐藏
     *
     * @param content 输入框内容
     */
    private void updateCountryCodeVisibility(String content) {
        // Leading and trailing spaces are ignored when judging length, so " 12345 " counts as 5
        // characters.
        content = content.trim();
        if (TextUtils.isEmpty(content) || !EmailUtils.isPhoneNumber(content)) {
            views.countryCodeView.setVisibility(View.GONE);
            return;
        }
        // The selector is shown only for a trimmed phone number of 5 to 11 characters: "1234" (4)
        // and "123456789012" (12) hide it, while "12345" shows it. Each qualifying keystroke calls
        // loadLocalCountryCode again, and that call does nothing once a country has been chosen.
        if (content.length() < 5) {
            views.countryCodeView.setVisibility(View.GONE);
        } else if (content.length() >= 12) {
            views.countryCodeView.setVisibility(View.GONE);
        } else {
            views.countryCodeView.setVisibility(View.VISIBLE);
            loadLocalCountryCode();
        }
    }

    /**
     * 初始化输入框相关监听器
     */
    private void initInputListeners() {
        //点击发送
        views.inputView.setImeOptions(EditorInfo.IME_ACTION_SEND);
        views.inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the send action submits, after the keyboard is hidden; returning false
                // leaves the event unconsumed, so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    hideSoftKeyBoard();
                    AddContactsActivity.this.submitInput();
                }
                return false;
            }
        });
        views.inputView.setDealPasteListener(new DealPasteListener() {
            @Override
            public boolean dealPaste() {
                //去掉粘贴内容中的空格
                String content = ClipboardUtils.getClipboardText(AddContactsActivity.this).toString().replaceAll(" ", "");
                //替换输入框内容并将光标移到末尾
                views.inputView.setText(content);
                // The pasted text replaces the whole input rather than being inserted at the
                // cursor, and the cursor moves to the end; the replacement also fires
                // afterTextChanged.
                views.inputView.setSelection(views.inputView.getText().length());
                return true;
            }
        });
    }

    /**
     * 根据模糊搜索输入框内容更新输入框下方的显示或隐藏
     *
     * @param inputStr 输入框内容
     */
    private void updateBelowInputVisibility(String inputStr) {
        // Shown only while the input is empty, so this area disappears as soon as anything is
        // typed.
        if (TextUtils.isEmpty(inputStr)) {
            views.belowInputLayout.setVisibility(View.VISIBLE);
        } else {
            views.belowInputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 分享邀请
     */
    private void shareInviteLink() {
        // Network type 5 only produces a toast, with no share attempt.
        if (NetworkUtils.getNetworkType(this) == 5) {
            toast(R.string.tip_network_no);
        } else {
            // onStart opens the progress dialog with an empty message, ignoring the msg it
            // receives, and onFinish closes it.
            ContactInviter.getInstance().shareInvitation(this, AppConfig.getAppName(), new ContactInviter.ContactInviterListener() {
                @Override
                public void onFinish() {
                    dismissProgressDialog();
                }

                @Override
                public void onStart(String msg) {
                    showProgressDialog("");
                }
            });
        }
    }

    /**
     * 设置国家区号
     *
     * @param countryCode 国家区号
     */
    private void setCountryCode(String countryCode) {
        // The code is shown with a "+" prefix, so "1" becomes "+1"; sendInvitation later reads it
        // back through CountryUtils.getCountryCode.
        views.countryCodeView.setText("+" + countryCode);
    }

    /**
     * 隐藏通讯录
     */
    private void hidePhoneContacts() {
        views.phoneContactsView.setVisibility(View.GONE);
    }

    /**
     * 隐藏其他布局
     */
    private void hideOptionViews() {
        // Hides the input row, the divider and the other-options title; onCreate calls this right
        // after initViews.
        views.inputLayout.setVisibility(View.GONE);
        views.dividerView.setVisibility(View.GONE);
        views.otherOptionView.setVisibility(View.GONE);
    }

    /**
     * 校验邮箱或者手机号码
     */
    private void submitInput(){
        // An empty input is flagged before trimming, and the trimmed text must then pass the
        // phone-number or email check. Either failure shows one invalid-input toast and logs
        // aAccountVerify with result 0; success logs result 1 and goes on to sendInvitation.
        String inputStr = views.inputView.getText().toString();
        boolean isError = false;
        if(TextUtils.isEmpty(inputStr)){
            LogUtils.error("AddContactsActivity","submit:inputStr is null>error!");
            isError = true;
        }
        inputStr = inputStr.trim();
        if(!EmailUtils.isPhoneNumber(inputStr) && !EmailUtils.isEmail(inputStr)){
            isError = true;
        }
        if(isError){
            toast(R.string.add_contacts_input_invalid);
            AnalyticsUtils.logEventWithParams("aAccountVerify", EventParams.ofResult(0));
            return;
        }else {
            AnalyticsUtils.logEventWithParams("aAccountVerify", EventParams.ofResult(1));
        }
        //邀请好友
        sendInvitation();
    }

    /**
     * 邀请好友
     */
    private void sendInvitation(){
        // The presenter is built on first use and reused afterwards. The input is read again and
        // trimmed here rather than passed in from submitInput.
        initPresenter();
        String inputStr = views.inputView.getText().toString().trim();
        String countryCode = CountryUtils.getCountryCode(views.countryCodeView);
        String deviceId = DeviceUtils.getDeviceId(this);
        // An empty device id also stops the invitation, with only a log entry and no toast.
        if(TextUtils.isEmpty(inputStr) || TextUtils.isEmpty(deviceId)){
            LogUtils.error("AddContactsActivity","sendInvitation:input is null>error!");
            return;
        }
        if(EmailUtils.isPhoneNumber(inputStr)) {
            // For country codes flagged by CountryUtils.isPhoneInviteUnsupported, the presenter is
            // called without a country code and without the progress dialog; otherwise the dialog
            // is shown before inviteByPhone. Phone is checked before email, so input matching both
            // takes the phone branch.
            if(CountryUtils.isPhoneInviteUnsupported(countryCode)){
                presenter.inviteWithoutCountryCode(false,inputStr);
            }else{
                showProgressDialog(getResources().getString(R.string.sending));
                presenter.inviteByPhone(inputStr, deviceId, countryCode,null);
            }
        }else if(EmailUtils.isEmail(inputStr)){
            showProgressDialog(getResources().getString(R.string.sending));
            presenter.inviteByEmail(inputStr, deviceId,null);
        }
    }

    /**
     * 获取当前所在国家的国家区号
     */
    private void loadLocalCountryCode() {
        //如果选择过国家则不再处理
        if (countrySelected) {
            LogUtils.error("AddContactsActivity", "getLocalCountryCode:isSelect!");
            return;
        }
        // The lookup runs on the bolts background executor and its result is applied on the UI
        // thread. It tries CountryUtils.getLocalCountry first and falls back to the ISO country of
        // the default Locale, returning null when both fail.
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                CountryModel model = CountryUtils.getLocalCountry(AddContactsActivity.this);
                if (model != null) {
                    return model.getAreaNumber();
                }
                //程序化获取失败，则尝试使用系统默认的Locale
                model = CountryUtils.getCountryByIso(AddContactsActivity.this, Locale.getDefault().getCountry());
                if (model != null) {
                    return model.getAreaNumber();
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new bolts.Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) {
                //将获取到的手机国家区号显示到页面上,前提是用户没有选择过
                if (!countrySelected && !TextUtils.isEmpty(task.getResult())) {
                    setCountryCode(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 初始化相关逻辑处理器
     */
    private void initPresenter() {
        // This guard keeps one presenter per activity, so repeated sends share the same callback.
        if(presenter != null){
            return;
        }
        presenter = new InvitePresenter(new InvitePresenter.InviteCallback() {
            @Override
            public void onSuccess() {
                // On success the progress dialog is closed and the input cleared, which through
                // the text watcher hides the send button, tip and country code and shows the
                // layout below. Focus is then cleared, a success tip is shown through mHandler,
                // and aVerifyRusult is logged with 1.
                dismissProgressDialog();
                //清空输入框
                views.inputView.setText("");
                //从输入框移开光标
                views.inputView.clearFocus();
                DialogUtils.showSuccessTip(AddContactsActivity.this,mHandler,
                        getResources().getString(R.string.add_contacts_invitation_send));
                AnalyticsUtils.logEventWithParams("aVerifyRusult", EventParams.ofResult(1));
            }

            @Override
            public void onFailed() {
                // On failure the input keeps its text so the user can retry, and aVerifyRusult is
                // logged with 0.
                dismissProgressDialog();
                DialogUtils.showFailTip(AddContactsActivity.this,mHandler,
                        getResources().getString(R.string.add_contacts_send_failed));
                AnalyticsUtils.logEventWithParams("aVerifyRusult", EventParams.ofResult(0));
            }
        });
    }

    @Override
    protected void clickBack() {
        // While a progress dialog is showing, back only dismisses it and leaves the page open; the
        // next back hides the keyboard and goes to the base handling.
        if(isProgressIng()){
            dismissProgressDialog();
        }else {
            hideSoftInputFromWindow(views.inputView);
            super.clickBack();
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; only rightLayout adds behaviour here, by submitting the
        // input.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
                submitInput();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These inherited flags are assigned before super.onCreate runs.
        mIsFullScreen = false;
        mIsFixbug5497 = false;
        mPingBarShow = false;
        super.onCreate(savedInstanceState);
        // initViews must come first because focusInput and the hide calls use the views it
        // creates. The hide calls then remove the phone contacts entry, input row, divider and
        // other-options title.
        initViews();
        focusInput();
        hidePhoneContacts();
        hideOptionViews();
    }

    /**
     * Handles CountryChangeEvent. A null model or an empty area number is ignored; otherwise the
     * code is displayed and countrySelected is set, which stops loadLocalCountryCode from
     * replacing it later. The log line reads event.getCountryCode, while the displayed value comes
     * from the model.
     */
    public void onEventMainThread(CountryChangeEvent event) {
        CountryModel model = event.getCountryModel();
        if (model == null) {
            return;
        }
        if (StringUtils.isEmpty(model.getAreaNumber())) {
            return;
        }
        LogUtils.info("AddContactsActivity", "onEventMainThread countryCode" + event.getCountryCode());
        setCountryCode(model.getAreaNumber());
        countrySelected = true;
    }

    /**
     * Holds the page's views, bound once by id. It must be created after setContentView, since
     * findViewById searches the current layout.
     */
    public class AddContactViews {

        //输入号码或者邮箱的部分
        /** 输入号码或者邮箱 */
        public RelativeLayout inputLayout;

        /** 通讯录 */
        public TextView phoneContactsView;

        /** 分享邀请 */
        public TextView shareInvitationView;

        /** 扫一扫 */
        public TextView scanQrView;

        /** 查看我的二维码 */
        public TextView myQrView;

        /** 菜单输入区域分割线 */
        public View dividerView;

        /** 其他选项标题 */
        public TextView otherOptionView;

        /** 手机国家编码 */
        public TextView countryCodeView;

        /** 模糊搜索输入框 */
        public InputOverLimitClearEditText inputView;

        /** 输入框那一行下方的布局 */
        public LinearLayout belowInputLayout;

        /** 输入模糊搜索提示 */
        public TextView inputTipView;

        /** 发送邀请按钮 */
        public TextView sendButton;


        public AddContactViews(Activity view) {
            inputLayout = view.findViewById(R.id.rl_input_email_or_phone);
            phoneContactsView = view.findViewById(R.id.tv_phone_contacts);
            shareInvitationView = view.findViewById(R.id.tv_share_invitation);
            scanQrView = view.findViewById(R.id.tv_scan_qr_code);
            myQrView = view.findViewById(R.id.tv_view_my_qr_code);
            dividerView = view.findViewById(R.id.line_before_input_email_or_phone);
            otherOptionView = view.findViewById(R.id.id_tv_add_contact_other);
            countryCodeView = view.findViewById(R.id.id_tv_country_code);
            inputView = view.findViewById(R.id.id_et_email_or_phone);
            belowInputLayout = view.findViewById(R.id.id_ll_layout_below_input);
            inputTipView = view.findViewById(R.id.tv_add_contact_input_tip);
            sendButton = view.findViewById(R.id.btn_send);
        }
    }
}
