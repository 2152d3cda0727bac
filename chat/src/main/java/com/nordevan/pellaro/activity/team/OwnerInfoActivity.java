/*
 * Shows one person's profile (name, email, phone and avatar) and, when the signed-in user is that
 * person and the transfer flag is 1, a button that opens team member selection. The extras are
 * read first, the views are built, and then a presenter loads the user and fills the views through
 * its callback. The button's click depends on the department extras and on the local department
 * table. A ChangeTeamOwnerEvent closes the page.
 */
package com.nordevan.pellaro.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.DeptDao;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.ChangeTeamOwnerEvent;
import com.nordevan.pellaro.event.ContactListChangedEvent;
import com.nordevan.pellaro.presenter.CallPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.AvatarUrlUtil;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OwnerInfoActivity extends BaseActivity {
    private String personCode;
    private String personName;
    private String parentTeamId;
    private AvatarImageView avatarView;
    private TextView usernameView;
    private TextView emailView;
    private TextView phoneView;
    /**
     * 1 shows the transfer button only when the signed-in user's code equals personCode, and 0
     * hides it. Any other value leaves the layout's own visibility. A missing extra reads back as
     * 0.
     */
    private int showTransferFlag = 0;
    private User userInfo;
    private CallPresenter presenter;
    private TextView transferButton;
    private String parentTeamName;
    private DeptSelfPojo deptInfo;//父级部门Pojo

    /**
     * Team id, team name and department are put only when present, so an empty id or name arrives
     * as null rather than "" because Bundle.getString returns null for an absent key.
     */
    public static void start(Context context, String personCode, String personName, String parentTeamId, String parentTeamName, int isShowTransfer, DeptSelfPojo deptInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("person_code", personCode);
        bundle.putString("person_name", personName);
        if (!StringUtils.isEmpty(parentTeamId)) {
            bundle.putString("parent_team_id", parentTeamId);
        }
        if (!StringUtils.isEmpty(parentTeamName)) {
            bundle.putString("parent_team_name", parentTeamName);
        }
        bundle.putInt("is_show_transfer", isShowTransfer);
        if (deptInfo != null) {
            bundle.putSerializable("parent_team_info", deptInfo);
        }
        ActivityUtils.startActivity(context, OwnerInfoActivity.class, bundle);
    }

    private void initViews() {
        setMidText(R.string.personage_info);
        setContentView(R.layout.page_owner_info);
        avatarView = (AvatarImageView) findViewById(R.id.iv_head);
        usernameView = (TextView) findViewById(R.id.tv_username);
        emailView = (TextView) findViewById(R.id.tv_person_email);
        phoneView = (TextView) findViewById(R.id.tv_person_phone);
        transferButton = (TextView) findViewById(R.id.btn_owner_transfer);
        switch (showTransferFlag) {
            case 1:
                // Example: with flag 1 and signed-in code "u1", personCode "u1" gives VISIBLE and
                // "u2" gives GONE; a null personCode compares unequal and hides the button.
                if( SessionConfig.getUserCode(this).equals(personCode)){//群主将看得到转让
                    transferButton.setVisibility(View.VISIBLE);
                }else{
                    transferButton.setVisibility(View.GONE);
                }
                break;
            case 0:
                transferButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            personCode = bundle.getString("person_code");
            personName = bundle.getString("person_name");
            parentTeamId = bundle.getString("parent_team_id");
            showTransferFlag = bundle.getInt("is_show_transfer");
            parentTeamName = bundle.getString("parent_team_name");
            deptInfo = (DeptSelfPojo) bundle.getSerializable("parent_team_info");//获取组织架构的PojO,为了跳转到，人员选择清单中取数据
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: extras must be read before initViews uses showTransferFlag and
        // personCode, transferButton must exist before initListener attaches to it, and the
        // presenter must be built before loadUserInfo calls it.
        getIntentData();
        initViews();
        initListener();
        initPresenter();
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    private void showUserInfo(User userInfo) {
        if (userInfo == null) {
            LogUtils.e(TAG, "showHeadAndOtherInfo:mUserInfo is null>error!");
            return;
        }
        usernameView.setText(userInfo.getUsername());
        // Email and phone get their label prefix and are skipped when empty, so an absent value
        // keeps the layout's text.
        if (!StringUtils.isEmpty(userInfo.getEmail())) {
            emailView.setText(getResources().getString(R.string.user_info_email) + userInfo.getEmail());
        }
        if (!StringUtils.isEmpty(userInfo.getTelephone())) {
            phoneView.setText(getResources().getString(R.string.user_info_phone) + userInfo.getTelephone());
        }
        // The avatar background colour comes from the user's code and is passed with the username
        // and the URL built from the avatar field.
        int bgColor = AvatarLoader.getAvatarColor(OwnerInfoActivity.this, userInfo.getCode());
        AvatarLoader.loadAvatar(OwnerInfoActivity.this,avatarView, AvatarUrlUtil.getAvatarUrl(userInfo.getAvatar()), userInfo.getUsername(), bgColor);
    }

    private void initListener() {
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the department extras the click only logs and opens nothing.
                if (deptInfo == null) {
                    LogUtils.e(TAG, "initListener:mBtTransfer mDeptInfo is null>error!");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("parentId", parentTeamId);
                DeptDao deptDao = DatabaseManager.getDao(DeptDao.class);
                // The department is looked up again by id through DeptDao, and that stored record
                // rather than the extra goes to selection; no record means nothing opens.
                DeptSelfPojo teamPojo = deptDao.queryDeptById(deptInfo.getDeptId());
                if (teamPojo == null) {
                    LogUtils.e(TAG, "initListener:mBtTransfer:teamPojo is null>error!");
                    return;
                }
                // The signed-in user's code is the only code that cannot be unchecked, and
                // fromType 5 is passed on to the selection page.
                List<String> excludeCode = new ArrayList<>();
                excludeCode.add(SessionConfig.getUserCode(OwnerInfoActivity.this));
                SelectTeamMemberActivity.startSelect(OwnerInfoActivity.this, bundle, 5, teamPojo, excludeCode);
            }
        });

    }

    private void loadUserInfo() {
        presenter.loadUserInfo(personCode);

    }

    private void initPresenter() {
        // Loaded users are kept and shown. On a save, both outcomes hide the progress dialog.
        // Success posts ContactListChangedEvent and greys and disables the right title area.
        // Failure re-enables it in white and toasts the network error.
        CallPresenter.FriendRequestCallback callback = new CallPresenter.FriendRequestCallback() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onUserInfoLoaded(User user) {
                userInfo = user;//转让群主要处理数据
                showUserInfo(userInfo);
            }

            @Override
            public void onSaveSuccess() {
                dismissProgressDialog();
                EventBus.getDefault().post(new ContactListChangedEvent());
                setRightTvColor(getResources().getColor(R.color.dark_gray));
                setRightLayoutEnable(false);
                toast(R.string.save_success);
            }

            @Override
            public void onSaveFailed() {
                dismissProgressDialog();
                setRightLayoutEnable(true);
                setRightTvColor(getResources().getColor(R.color.white));
                toast(R.string.network_failed);
            }
        };
        presenter = new CallPresenter(callback);
    }

    /**
     * EventBus calls this on the main thread for a registered subscriber; the page simply closes.
     */
    public void onEventMainThread(ChangeTeamOwnerEvent event) {
        LogUtils.d(TAG, "onEventMainThread-->EBChangeTeamOwner");
        finish();
    }

}
