/*
 * Lets the user invite people into a team. The launch bundle supplies the parent department, the
 * team record and a code list. The routes offered are picking existing users, sharing an invite
 * link, scanning a code, showing the team QR code, or typing an email or phone number. onCreate
 * parses the bundle, then builds the presenter, the views and the default layout, and asks
 * TeamInfoPresenter for the department; its callback fills deptInfo and teamTitle. Each keystroke
 * updates four visibility states, and the send button runs submit, which validates and hands off
 * to InvitePresenter. A background lookup fills the country code unless a CountryChangeEvent
 * already set isCountrySelected.
 */
package com.nordevan.pellaro.activity.team;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.country.CountryModel;
import com.nordevan.pellaro.activity.country.CountrySelectActivity;
import com.nordevan.pellaro.activity.phone.TeamInvitePhoneAddressActivity;
import com.nordevan.pellaro.activity.qrcode.ShowTeamQrCodeActivity;
import com.nordevan.pellaro.activity.scan.ScanActivity;
import com.nordevan.pellaro.activity.scan.handler.ScanExtraData;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.event.CountryChangeEvent;
import com.nordevan.pellaro.event.FinishTeamEvent;
import com.nordevan.pellaro.invite.ContactInviter;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.presenter.TeamInfoPresenter;
import com.nordevan.pellaro.presenter.UnreadApplyPresenter.InvitePresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.CountryUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.DialogUtils;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NetworkUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * 团队添加成员页面
 */
public class TeamAddMemberActivity extends KeyBoardControlActi {

    /**
     * Created in initPresenter; its callback is the only place deptInfo is assigned.
     */
    private TeamInfoPresenter deptPresenter;
    /**
     * Stays null until the first send; initInvitePresenter builds it once and later sends reuse
     * it.
     */
    private InvitePresenter invitePresenter;
    private ViewHolder views = null;

    /**
     * Stays null if the bundle had no team data or the load failed. sendInvitation then stops at
     * its department id check, and the QR code entry does nothing.
     */
    private DeptSelfPojo deptInfo;
    // 是否手动选择国家
    private boolean isCountrySelected = false;
    private TextView showQrCodeView;
    /**
     * Read from the bundle by parseIntentData; the email and select-user routes refuse to open
     * while it is empty.
     */
    String parentId;
    String parentName;
    DeptSelfPojo teamData;
    /**
     * Passed on unchanged to SelectUserActivity.
     */
    ArrayList<String> codeList;
    /**
     * Set only by updateTitle once both the company name and parentName are non-null; the share
     * link sends it as is, possibly null.
     */
    private String teamTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the bundle fields are already filled when the base
        // class's setup runs.
        parseIntentData();
        super.onCreate(savedInstanceState);
        // The presenter must exist before refreshData calls loadDeptData, and the views must exist
        // before refreshData changes their visibility.
        initPresenter();
        initView();
        refreshData();
    }

    private void initView() {
        setMidText(R.string.team_invite_member);
        setContentView(R.layout.page_team_add_member);
        // Must follow setContentView, because ViewHolder looks up every view in the inflated
        // layout.
        views = new ViewHolder(this);
        views.contactsTitle.setText(String.format(getString(R.string.team_add_item_two), AppConfig.getAppName()));
        views.contactsDescription.setText(String.format(getString(R.string.team_add_item_two_description), AppConfig.getAppName()));
        views.rlAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmailInviteClick();
            }
        });

        views.rlContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectUserClick();
            }
        });

        views.rlPhoneContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhoneInviteClick();
            }
        });

        views.rlScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanClick();
            }
        });

        views.rlShareInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareInviteClick();
            }
        });
        showQrCodeView = findViewById(R.id.show_team_qr_code);
        // This view uses the activity itself as listener, so taps land in the show_team_qr_code
        // case of onClick.
        showQrCodeView.setOnClickListener(this);

        views.emailOrPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same raw text drives all four updates. Clearing the field, for example,
                // shows the mode list and hides the tip, the send button and the country code
                // label.
                String inputStr = s.toString();
                updateTipVisibility(inputStr);
                updateRightLayoutByInput(inputStr);
                updateCountryCodeVisibility(inputStr);
                updateAddModeVisibility(inputStr);
            }
        });

        views.countryCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen country returns later as a CountryChangeEvent, handled near the end
                // of the class.
                CountrySelectActivity.start(TeamAddMemberActivity.this);
            }
        });

        String tip = String.format(getString(R.string.add_member_input_tip), AppConfig.getAppName());
        views.tvAddMemberInputTip.setText(tip);
    }

    /**
     * The bundle keys must match those read back in parseIntentData.
     */
    public static void start(Context context, String parentId, String parentName,
                             DeptSelfPojo teamData, ArrayList<String> codeList) {
        Bundle bundle = new Bundle();
        bundle.putString("parentId", parentId);
        bundle.putString("parentName", parentName);
        bundle.putSerializable("team_fragment_data", teamData);
        bundle.putStringArrayList("code_list", codeList);
        ActivityUtils.startActivity(context, TeamAddMemberActivity.class, bundle);
    }

    /**
     * 添加成员方式
     *
     * @param inputStr
     */
    private void updateAddModeVisibility(String inputStr) {
        boolean isEmpty = TextUtils.isEmpty(inputStr);
        // The mode list shows only for empty text; a single space already hides it, because this
        // check does not trim.
        views.layoutAddMemberMode.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * 发送邀请按钮
     */
    private void updateRightLayout(boolean enable) {
        // When disabled, the button becomes INVISIBLE rather than GONE, so it keeps its space in
        // the title bar.
        if (enable) {
            setRightLayoutVisible(View.VISIBLE);
            setRightLayoutEnable(true);
            setRightTvColor(getResources().getColor(R.color.confirm_text_color));
            setRightTvText(getResources().getString(R.string.add_contacts_send_invitation));
        } else {
            setRightLayoutVisible(View.INVISIBLE);
            setRightLayoutEnable(false);
        }

    }

    /**
     * 隐藏输入控件
     */
    private void hideInputViews() {
        views.emailOrPhoneInput.setVisibility(View.GONE);
        views.addMemberOther.setVisibility(View.GONE);
    }

    /**
     * 更新输入提示可见状态
     *
     * @param inputStr
     */
    private void updateTipVisibility(String inputStr) {
        boolean isEmpty = TextUtils.isEmpty(inputStr);
        // The reverse of updateAddModeVisibility: the tip shows only while there is text.
        views.tvAddMemberInputTip.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * 隐藏不需要的项
     */
    private void hideContactItems() {
        // The phone contacts row and its divider are always hidden together, so no stray line is
        // left behind.
        views.rlPhoneContacts.setVisibility(View.GONE);
        views.phoneContactsBottomLine.setVisibility(View.GONE);
    }

    private void updateRightLayoutByInput(String inputStr) {
        // Any non-empty text enables sending; the real format check happens in submit.
        boolean enable = !TextUtils.isEmpty(inputStr);
        updateRightLayout(enable);
    }

    /**
     * 更新国家码可见状态
     *
     * @param inputStr
     */
    private void updateCountryCodeVisibility(String inputStr) {
        // Unlike the other watchers, this one trims first. The label shows only for text that
        // EmailUtils accepts as a phone number and whose trimmed length is 5 to 11. For example, 4
        // or 12 characters hide it.
        inputStr = inputStr.trim();
        boolean isEmpty = TextUtils.isEmpty(inputStr);
        if (isEmpty || !EmailUtils.isPhoneNumber(inputStr) || inputStr.length() < 5 || inputStr.length() >= 12) {
            views.countryCodeText.setVisibility(View.GONE);
        } else {
            views.countryCodeText.setVisibility(View.VISIBLE);
            // Each qualifying keystroke starts another lookup; loadLocalCountryCode returns at
            // once after a manual country choice.
            loadLocalCountryCode();
        }

    }

    private static final String TAG = "TeamAddMemberActivity";

    /**
     * 加载国家码
     */
    private void loadLocalCountryCode() {
        // A country the user picked by hand always wins over auto-detection.
        if (isCountrySelected) {
            LogUtils.error(TAG, "getLocalCountryCode:isSelect!");
            return;
        }
        // The lookup runs on the background executor, and its result is applied on the UI thread,
        // where the label may be changed.
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                // Tries the stored local country first, then the default Locale's country code;
                // returns null if neither maps to a country.
                CountryModel countryModel = CountryUtils.getLocalCountry(TeamAddMemberActivity.this);
                if (countryModel != null) {
                    return countryModel.getAreaNumber();
                }
                // 未取到时按系统默认地区查找
                String ipCountryCode = Locale.getDefault().getCountry();
                CountryModel ipCountryModel = CountryUtils.getCountryByCode(TeamAddMemberActivity.this, ipCountryCode);
                if (ipCountryModel != null) {
                    return ipCountryModel.getAreaNumber();
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) {
                // 国家码是否已选
                if (isCountrySelected) {
                    // Checked again on the UI thread because a CountryChangeEvent may arrive while
                    // the background lookup is still running; the detected code is then dropped.
                    return null;
                }
                // A null or empty result leaves the label's current text untouched.
                if (!TextUtils.isEmpty(task.getResult())) {
                    setCountryCodeText(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 显示分享邀请项
     */
    private void showContactItems() {
        views.rlShareInvitation.setVisibility(View.VISIBLE);
        views.inviteLinkLine.setVisibility(View.VISIBLE);
    }

    private void setCountryCodeText(String countryCode) {
        // Prefixes the area number with a plus sign, so "44" shows as "+44"; sendInvitation later
        // reads the code back from this label.
        views.countryCodeText.setText("+" + countryCode);
    }

    private void showQrCode() {
        showQrCodeView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化相关业务
     */
    private void initPresenter() {
        // Only a successful load has an effect; the failure and start callbacks leave deptInfo and
        // teamTitle as they were.
        TeamInfoPresenter.DeptInfoCallback deptCallback = new TeamInfoPresenter.DeptInfoCallback() {
            @Override
            public void onDeptInfoLoaded(DeptSelfPojo deptInfo) {
                // Stores the loaded record first, because updateTitle reads the field rather than
                // the parameter.
                TeamAddMemberActivity.this.deptInfo = deptInfo;
                updateTitle();
            }

            @Override
            public void onLoadFailed(String errCode) {

            }

            @Override
            public void onRequestError(String errCode) {

            }


            @Override
            public void onLoadStart() {

            }
        };
        deptPresenter = new TeamInfoPresenter(deptCallback);
    }

    private void updateTitle() {
        // Reached with null when the presenter delivers no record; the old title is then kept.
        if (deptInfo == null) {
            LogUtils.error(TAG, "showData:mDeptInfo is null>error!");
            return;
        }
        if (deptInfo.getCompanyname() != null && parentName != null) {
            // With company "Alpha" and parent "Sales" the title becomes "Alpha | Sales". When both
            // names are the same, it is just that name. If either name is null, teamTitle is not
            // touched.
            teamTitle = deptInfo.getCompanyname().equals(parentName) ? parentName :
                    deptInfo.getCompanyname() + " | " + parentName;
        }
    }


    private void refreshData() {
        // The input views are hidden before the department load starts and before the default rows
        // are arranged.
        hideInputViews();
        loadDeptData();
        showDefaultLayout();
    }

    private void showDefaultLayout() {
        // The default layout hides the email/phone row and the phone contacts row with their
        // dividers, and shows the share-link row and the QR code entry.
        views.rlAddMember.setVisibility(View.GONE);
        views.newMemberBottomLine.setVisibility(View.GONE);
        hideContactItems();
        showContactItems();
        showQrCode();

    }

    private void loadDeptData() {
        // Without teamData no load is made, so deptInfo and teamTitle stay null.
        if (teamData != null) {
            deptPresenter.loadDeptInfo(teamData.getDeptId(), 0);
        }
    }

    private void parseIntentData() {
        // A missing bundle leaves all four fields with their previous values.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            parentId = bundle.getString("parentId");
            parentName = bundle.getString("parentName");
            teamData = (DeptSelfPojo) bundle.getSerializable("team_fragment_data");
            codeList = bundle.getStringArrayList("code_list");
        } else {
            LogUtils.info(TAG, "getBundle->bundle = null");
        }
    }

    /**
     * 点击-通过邮箱或者手机号邀请
     */
    private void onEmailInviteClick() {
        // parentId is required here, because the next screen receives it as the target department.
        if (StringUtils.isEmpty(parentId)) {
            LogUtils.error(TAG, "onItemClick->input parentId is null>error");
            return;
        }
        InviteNewInputEmailActivity.gotoThisPage(TeamAddMemberActivity.this, parentId, parentName);
    }

    /**
     * 点击-从已有用户中选择
     */
    private void onSelectUserClick() {
        if (StringUtils.isEmpty(parentId)) {
            LogUtils.error(TAG, "onItemClick->input parentId is null>error!");
            return;
        }
        Bundle params = new Bundle();
        // The department id comes from parentId; the role is added only when the bundle carried a
        // team record.
        params.putString("dept_id", parentId);
        if (teamData != null) {
            params.putInt("role", teamData.getRole());
        }
        SelectUserActivity.launchWithIds(TeamAddMemberActivity.this, params, CommitPresenter.FROM_TEAM_INVITE, codeList);
    }

    /**
     * 点击-从手机通讯录中选择
     */
    private void onPhoneInviteClick() {
        LogUtils.info(TAG, "doInviteFromPhoneContact");
        // Unlike the other routes, this one passes parentId on without checking it.
        TeamInvitePhoneAddressActivity.start(TeamAddMemberActivity.this, parentId);
    }

    /**
     * 点击-分享邀请链接
     */
    private void onShareInviteClick() {
        // 网络状态判断
        if (NetworkUtils.getNetworkType(TeamAddMemberActivity.this) == 5) {
            // The share stops before any progress dialog is shown.
            toast(R.string.tip_network_no);
            return;
        }
        // The listener ties the progress dialog to the inviter: it is shown when sharing starts
        // and dismissed when sharing finishes.
        ContactInviter.ContactInviterListener mInviteListener = new ContactInviter.ContactInviterListener() {
            @Override
            public void onInviteStarted(String desc) {
                showProgressDialog("");
            }

            @Override
            public void onInviteFinished() {
                dismissProgressDialog();
            }
        };
        // 执行分享邀请链接
        ContactInviter.getInstance().shareInvitation(TeamAddMemberActivity.this, parentId, teamTitle, mInviteListener);
    }

    /**
     * 点击-扫一扫
     */
    private void onScanClick() {
        // The scanner opens only after camera permission is granted; a refusal shows a toast, and
        // showDialog returning false is passed back to PermissionUtils.
        PermissionUtils.requestCameraPermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                ScanExtraData scanExtraData = new ScanExtraData();
                // The scanner receives parentId through ScanExtraData so that it can act on the
                // right department.
                scanExtraData.setParentId(parentId);
                ScanActivity.start(TeamAddMemberActivity.this, 2, scanExtraData);
            }

            @Override
            public void rejectPermissions(List<String> perms) {
                toast(R.string.no_camera_permission);

            }

            @Override
            public boolean showDialog(Activity pmActivity, PermissionUtils.PermissionRationale alertRationale) {
                return false;
            }
        });
    }

    /**
     * 拼装并执行提交
     */
    private void submit() {
        // Reads the raw text; the empty check and the format check each raise the same flag, so
        // either leads to one invalid-input toast.
        String inputStr = views.emailOrPhoneInput.getText().toString();
        boolean isError = false;

        // 提交输入文字非空判定
        if (TextUtils.isEmpty(inputStr)) {
            LogUtils.error(TAG, "submit:inputStr is null>error!");
            isError = true;
        }

        // 提交输入文字类型非法判定
        inputStr = inputStr.trim();
        // Whitespace-only text passes the empty check above but is trimmed before it reaches this
        // format check.
        if (!EmailUtils.isPhoneNumber(inputStr)
                && !EmailUtils.isEmail(inputStr)) {
            isError = true;
        }
        if (isError) {
            // 提示非法错误文本
            toast(R.string.add_contacts_input_invalid);
            return;
        }
        sendInvitation();
    }

    /**
     * 初始化邮箱或手机号码邀请
     */
    private void initInvitePresenter() {
        // Builds the presenter only once; every later send reuses the same instance and callback.
        if (invitePresenter != null) {
            return;
        }
        InvitePresenter.InviteCallback callback = new InvitePresenter.InviteCallback() {
            @Override
            public void onInviteSuccess() {
                dismissProgressDialog();
                // Clearing the text fires the TextWatcher, which brings back the empty-input
                // layout with the mode list shown and the send button hidden.
                views.emailOrPhoneInput.setText("");
                views.emailOrPhoneInput.clearFocus();
                DialogUtils.showSuccessTip(TeamAddMemberActivity.this,
                        mHandler, getResources().getString(R.string.add_contacts_invitation_send));
            }

            @Override
            public void onInviteFailed() {
                dismissProgressDialog();
                DialogUtils.showFailTip(TeamAddMemberActivity.this,
                        mHandler, getResources().getString(R.string.add_contacts_send_failed));
            }
        };
        invitePresenter = new InvitePresenter(callback);
    }

    /**
     * 发送邀请
     */
    private void sendInvitation() {
        // The presenter must exist before either invite call below.
        initInvitePresenter();
        String inputStr = views.emailOrPhoneInput.getText().toString().trim();
        // The area code is read back from the label text set by setCountryCodeText or by the
        // country event.
        String countryCode = CountryUtils.getCountryCode(views.countryCodeText);

        String deviceId = DeviceUtils.getDeviceId(this);
        // Sending requires both trimmed input and a device id; otherwise it only logs and stops,
        // with no dialog or toast.
        if (TextUtils.isEmpty(inputStr) || TextUtils.isEmpty(deviceId)) {
            LogUtils.error(TAG, "sendInvitation:input is null>error!");
            return;
        }
        // The invitation goes to the department loaded from teamData, not to parentId. If that
        // load has not finished or has failed, nothing is sent.
        String deptId = deptInfo == null ? null : deptInfo.getDeptId();
        if (StringUtils.isEmpty(deptId)) {
            LogUtils.error(TAG, "sendInvitation:deptid is null>error!");
            return;
        }
        // The dialog is shown only after every guard has passed; the invite callbacks dismiss it.
        showProgressDialog(getResources().getString(R.string.sending));
        // The phone check comes first, so text accepted as both a phone number and an email is
        // sent as a phone invite.
        if (EmailUtils.isPhoneNumber(inputStr)) {
            // 手机号码邀请
            invitePresenter.inviteByPhone(inputStr, deviceId, countryCode, deptId);
        } else if (EmailUtils.isEmail(inputStr)) {
            // 邮箱邀请
            invitePresenter.inviteByEmail(inputStr, deviceId, deptId);
        }
    }


    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the ids handled on this screen.
        super.onClick(v);
        switch (v.getId()) {
            // The title bar's right button is the send button managed by updateRightLayout.
            case R.id.rightLayout:
                submit();
                break;
            case R.id.show_team_qr_code:
                // teamTitle is only set after deptInfo is loaded, so an empty title means the
                // department data is not ready and the tap does nothing.
                if (!StringUtils.isEmpty(teamTitle)) {
                    LogUtils.info(TAG, deptInfo.getDept_hash());
                    ShowTeamQrCodeActivity.start(TeamAddMemberActivity.this, teamTitle, deptInfo.getAvatar(),
                            deptInfo.getDept_hash(), deptInfo.getDeptId());
                }
                break;
        }
    }

    // 布局view引用缓存
    private class ViewHolder {
        /**
         * These fields hold the views from page_team_add_member that the activity shows, hides or
         * relabels.
         */
        public RelativeLayout rlAddMember;
        public RelativeLayout rlContacts;
        public RelativeLayout rlPhoneContacts;
        public RelativeLayout rlShareInvitation;
        public RelativeLayout rlScanQrCode;
        public TextView contactsTitle;
        public TextView contactsDescription;
        public View newMemberBottomLine;
        public View phoneContactsBottomLine;
        public View inviteLinkLine;
        public LinearLayout layoutAddMemberMode;
        public TextView tvAddMemberInputTip;
        public ClearEditText emailOrPhoneInput;
        public TextView countryCodeText;
        public TextView addMemberOther;

        /**
         * Every lookup assumes setContentView has already inflated page_team_add_member.
         */
        public ViewHolder(Activity activity) {
            rlAddMember = activity.findViewById(R.id.rl_add_member);
            rlContacts = activity.findViewById(R.id.rl_contacts);
            rlPhoneContacts = activity.findViewById(R.id.rl_phone_contacts);
            rlShareInvitation = activity.findViewById(R.id.rl_share_invitation);
            rlScanQrCode = activity.findViewById(R.id.rl_scan_qr_code);
            contactsTitle = activity.findViewById(R.id.contacts_title);
            contactsDescription = activity.findViewById(R.id.contacts_description);
            newMemberBottomLine = activity.findViewById(R.id.new_member_bottom_line);
            phoneContactsBottomLine = activity.findViewById(R.id.phone_contacts_bottom_line);
            inviteLinkLine = activity.findViewById(R.id.invite_link_line);
            layoutAddMemberMode = activity.findViewById(R.id.layout_add_member_mode);
            tvAddMemberInputTip = activity.findViewById(R.id.tv_add_member_input_tip);
            emailOrPhoneInput = activity.findViewById(R.id.id_et_email_or_phone);
            countryCodeText = activity.findViewById(R.id.id_tv_country_code);
            addMemberOther = activity.findViewById(R.id.id_tv_add_member_other);

        }
    }

    /**
     * EventBus 事件操作
     * ================Start
     */

    public void onEventMainThread(FinishTeamEvent event) {
        // Closes this screen whenever a FinishTeamEvent is posted.
        LogUtils.info(TAG, "onEventMainThread-->EBTeamAddMemberActivity");
        finish();
    }

    /**
     * 国家区号切换状态广播
     *
     * @param event eventBus event
     */
    public void onEventMainThread(CountryChangeEvent event) {
        CountryModel countryModel = event.getCountryModel();
        if (countryModel == null) {
            return;
        }
        // An empty area number is ignored and leaves isCountrySelected unchanged.
        if (!StringUtils.isEmpty(countryModel.getAreaNumber())) {
            LogUtils.info(TAG, "onEventMainThread countryCode" + event.getCountryCode());
            setCountryCodeText(countryModel.getAreaNumber());
            // Setting the flag after the label makes pending and future auto-lookups leave this
            // manual choice alone.
            isCountrySelected = true;
        }

    }

    /**
     * ================End
     * EventBus 事件操作
     */

    @Override
    protected void onResume() {
        // Re-reads getIntent() on every resume, resetting parentId, parentName, teamData and
        // codeList from the bundle.
        super.onResume();
        parseIntentData();
    }
}
