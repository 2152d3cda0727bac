/*
 * Shows a department to an ordinary member: name, avatar, description, owner, admin count and a
 * switch for showing sub-teams, plus an option to leave. onCreate reads the department id, builds
 * the presenters, finds the views and requests the info with fetchDeptInfo. When the info arrives,
 * onDeptInfoLoaded stores deptInfo, updateAdmins derives adminList and owner and posts an
 * AdminListEvent, then showData renders everything. That order matters because showData reads
 * owner and adminList. A RefreshTeamEvent repeats the fetch, and a ChangeTeamOwnerEvent closes the
 * screen.
 */
package com.nordevan.pellaro.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellaro.commonlib.views.ShapedImageView;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.FeatureConfig;
import com.nordevan.pellaro.config.UserConfig;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.event.AdminListEvent;
import com.nordevan.pellaro.event.ChangeTeamOwnerEvent;
import com.nordevan.pellaro.event.DeptExitEvent;
import com.nordevan.pellaro.event.RefreshTeamEvent;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.presenter.DeptExitPresenter;
import com.nordevan.pellaro.presenter.SubDeptPresenter;
import com.nordevan.pellaro.presenter.TeamInfoPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.SwitchView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述：普通成员查看团队信息，可以选择退出
 */

public class GeneralTeamInfoActivity extends BaseActivity {

    private Button exitButton;
    private TextView nameText;
    private com.pellaro.commonlib.views.ShapedImageView headView;
    private RelativeLayout ownerLayout;
    private RelativeLayout adminLayout;
    private TextView ownerText;
    private TextView adminCountText;
    private EditText descriptionEdit;
    //显示下级团队
    private SwitchView subDeptSwitch;
    private RelativeLayout showSubTeamLayout;  //整个下级团队的布局

    /**
     * 数据状态.
     */
    private String parentId;  //上级id
    private DeptSelfPojo deptInfo;

    //退出团队的presenter
    private DeptExitPresenter exitPresenter;
    //团队信息的Presenter
    private TeamInfoPresenter deptPresenter;
    private SubDeptPresenter subDeptPresenter;

    /**
     * adminList and owner are both derived from deptInfo in updateAdmins and stay null until the
     * first load.
     */
    private ArrayList<UserInDeptPojo> adminList = null;
    private UserInDeptPojo owner = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentData();
        initPresenters();
        initViews();
        bindListeners();
        loadData();

    }

    /**
     * 解析前一个界面传递过来的数据
     */
    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.error(TAG, "getIntentData:bundle is null>error!");
            return;
        }
        parentId = bundle.getString("parentId");
    }

    /**
     * The presenter is created on the first toggle and reused after that. Without deptInfo no
     * request is sent and the switch keeps the state the listener set. The listener passes 1 to
     * show sub-teams and 0 to hide them.
     */
    private void setSubDeptShown(int isSubDeptShow) {
        if (subDeptPresenter == null) {
            SubDeptPresenter.SubDeptCallback subDeptCallback = new SubDeptPresenter.SubDeptCallback() {
                @Override
                public void onSetSuccess(int showSubTeam) {
                    dismissProgressDialog();
                    boolean isShown = false;
                    if (showSubTeam == 1) {
                        isShown = true;
                    }
                    // On success the switch animates to the state the presenter reports.
                    subDeptSwitch.setOpenedAnimated(isShown);
                }

                @Override
                public void onSetFail(int showSubTeam) {
                    dismissProgressDialog();
                    boolean isShown = false;
                    if (showSubTeam == 1) {
                        isShown = true;
                    }
                    // On failure the switch is set opposite to the request, undoing the listener's
                    // immediate change: a failed 1 leaves it closed and a failed 0 leaves it open.
                    subDeptSwitch.setOpened(!isShown);
                }
            };
            subDeptPresenter = new SubDeptPresenter(subDeptCallback);
        }
        if (deptInfo == null) {
            LogUtils.error(TAG, "setTeamShowSubDeptInfo:mDeptInfo is null>error!");
            return;
        }
        showProgressDialog("");
        subDeptPresenter.switchSubDept(isSubDeptShow, 0, deptInfo.getDeptId());
    }

    /**
     * 启动团队信息界面
     *
     * @param context
     * @param parentId
     */
    public static void start(Context context, String parentId) {

        Bundle bundle = new Bundle();
        bundle.putString("parentId", parentId);
        ActivityUtils.startActivity(context, GeneralTeamInfoActivity.class, bundle);

    }

    /**
     * 加载Presenter
     */
    private void initPresenters() {

        //退出团队的Presenter回调
        DeptExitPresenter.DeptExitCallback exitCallback = new DeptExitPresenter.DeptExitCallback() {
            // On success the progress dialog closes, a toast confirms the exit, the screen
            // finishes and a DeptExitEvent is posted.
            @Override
            public void onExitSuccess(String deptId) {
                dismissProgressDialog();
                toast(R.string.general_dept_exit_success);
                finish();
                EventBus.getDefault().post(new DeptExitEvent());
            }

            @Override
            public void onExitFail(String deptId) {
                dismissProgressDialog();
            }

            // Lets the exit presenter open the progress dialog itself, since showExitDialog does
            // not open one.
            @Override
            public void onShowProgress(String message) {
                showProgressDialog(message);
            }
        };
        exitPresenter = new DeptExitPresenter(exitCallback);
        //团队信息的Presenter
        TeamInfoPresenter.DeptInfoCallback memberInfoCallback = new TeamInfoPresenter.DeptInfoCallback() {
            @Override
            public void onUpdateSuccess() {

            }

            @Override
            public void onDeptInfoLoaded(DeptSelfPojo deptSelf) {
                deptInfo = deptSelf;
                updateAdmins();
                showData();
            }


            @Override
            public void onLoadFail(String deptId) {
            }

            @Override
            public void onUpdateFail(String deptId) {

            }
        };
        deptPresenter = new TeamInfoPresenter(memberInfoCallback);

    }


    private void loadData() {

        // The result returns through memberInfoCallback.onDeptInfoLoaded, and loading again after
        // a RefreshTeamEvent follows the same path.
        deptPresenter.fetchDeptInfo(parentId, 0);

    }

    /**
     * 加载控件
     */
    private void initViews() {

        setMidText(R.string.department_member_info_title);

        setContentView(R.layout.page_general_team_info);
        exitButton = (Button) findViewById(R.id.id_bt_general_dept_exit);
        nameText = (TextView) findViewById(R.id.id_tv_general_dept_name);
        headView = (com.pellaro.commonlib.views.ShapedImageView) findViewById(R.id.id_rv_team_head);
        ownerLayout = (RelativeLayout) findViewById(R.id.rl_dep_setting_owner);
        adminLayout = (RelativeLayout) findViewById(R.id.rl_dep_setting_admin);
        ownerText = (TextView) findViewById(R.id.id_tv_dep_setting_owner);
        adminCountText = (TextView) findViewById(R.id.id_tv_dep_setting_admin);
        descriptionEdit = (EditText) findViewById(R.id.et_description);
        subDeptSwitch = (SwitchView) findViewById(R.id.switchview_show_sub_dept);
        showSubTeamLayout = (RelativeLayout) findViewById(R.id.rl_show_sub_team);


    }

    /**
     * 绑定监听
     */
    private void bindListeners() {

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        ownerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // owner is set only once updateAdmins has found an owner-role admin, so the tap is
                // ignored until then.
                if (owner == null) {
                    LogUtils.error(TAG, "mRlSetOwner.onClick:mOwner is null>error!");
                    return;
                }
                OwnerInfoActivity.start(GeneralTeamInfoActivity.this, owner.getCode(), owner.getUsername(), parentId, deptInfo.getDeptName(), 0, deptInfo);

            }
        });
        adminLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Waits for deptInfo; adminList is passed as it stands and may be null if the info
                // held no list.
                if (deptInfo == null) {
                    return;
                }
                TeamAdminListActivity.start(GeneralTeamInfoActivity.this, parentId, deptInfo.getDeptName(), adminList, false);
            }
        });
        subDeptSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                // The switch is set to the requested state right away; the callback in
                // setSubDeptShown later confirms it or, on failure, flips it back.
                setSubDeptShown(0);
                subDeptSwitch.setOpened(false);
            }

            @Override
            public void toggleToOn(View view) {
                setSubDeptShown(1);
                subDeptSwitch.setOpened(true);
            }
        });

    }


    /**
     * 展示信息.
     */
    private void showData() {
        if (deptInfo == null) {
            LogUtils.error(TAG, "showData:mDeptInfo is null>error!");
            return;
        }
        if (deptInfo.getDeptName() != null) {
            nameText.setText(deptInfo.getDeptName());
        }
        if (!StringUtils.isEmpty(deptInfo.getAvatar())) {
            AvatarLoader.load(headView, deptInfo.getAvatar(), R.drawable.ic_organization);
        }
        if (!StringUtils.isEmpty(deptInfo.getDescription())) {
            descriptionEdit.setText(deptInfo.getDescription());
            descriptionEdit.setVisibility(View.VISIBLE);
        }
        //显示owner
        if (owner != null && owner.getUsername() != null) {
            ownerText.setText(owner.getUsername());
            // The exit button is hidden when the current user is the owner and shown otherwise,
            // including when the owner is unknown. The company-account check below runs afterwards
            // and hides it for personal accounts in every case: a non-owner on a personal account
            // gets VISIBLE first, then GONE.
            if (owner.getCode().equals(UserConfig.getUserCode(this))) {
                exitButton.setVisibility(View.GONE);
            } else {
                exitButton.setVisibility(View.VISIBLE);
            }


        } else {
            exitButton.setVisibility(View.VISIBLE);
            LogUtils.error(TAG, "showData:mOwner or userName is null>error!");
        }
        if (!AppConfig.isCompanyAccount()) {  //个人版没有退出团队按钮
            exitButton.setVisibility(View.GONE);
        }
        //显示管理员数量
        if (ListUtils.isNotEmpty(adminList)) {
            // The count is written only for a non-empty list; otherwise the view keeps its current
            // text.
            adminCountText.setText("" + adminList.size());
        } else {
            LogUtils.error(TAG, "showData:mAdminList is null>error!");
        }
        // The sub-team switch follows company_auth: 1 opens it, any other value closes it.
        subDeptSwitch.setOpened(deptInfo.getCompany_auth()==1?true:false);
        //判断是否决定展示下级团队开关
        if (FeatureConfig.isSubTeamEnabled()) {
            showSubTeamLayout.setVisibility(View.VISIBLE);
        } else {
            showSubTeamLayout.setVisibility(View.GONE);

        }

    }

    /**
     * 显示退出团队
     */
    private void showExitDialog() {
        // A new sheet is built on each tap. Only the red confirm item asks the presenter to leave,
        // and it passes parentId as both ids.
        ActionSheetDialog addDialog = new ActionSheetDialog(this)
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true).setTitle(getResources()
                        .getString(R.string.general_dept_sure_exit));
        addDialog.addItem(getString(R.string.general_dept_sure_exit_yes), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                //1.退出团队.
                if (exitPresenter != null) {
                    exitPresenter.exitDept(GeneralTeamInfoActivity.this, parentId, parentId);
                }

            }
        });

        addDialog.show();
    }

    /**
     * 更新adminList,同时更新owner
     */
    private void updateAdmins() {
        // Without deptInfo both derived values are cleared so showData finds no owner and no list.
        if (deptInfo == null) {
            LogUtils.error(TAG, "showData:delAdminList is null>error!");
            adminList = null;
            owner = null;
            return;
        }
        adminList = deptInfo.getAdminList();
        if (adminList != null) {
            // If several admins have the owner role the last one wins; if none has it, owner keeps
            // its earlier value.
            for (UserInDeptPojo currUser : adminList) {
                if (currUser.getRole() == UserDeptRelate.ROLE_OWNER) {
                    owner = currUser;
                }
            }
        }
        //通知管理员列表更新
        EventBus.getDefault().post(new AdminListEvent(adminList));


    }

    @Override
    protected void clickBack() {
        super.clickBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitPresenter != null) {
            exitPresenter.detach();
        }
        // All presenters, including the lazily created SubDeptPresenter, are detached here.
        if (deptPresenter != null) {
            deptPresenter.detach();
        }
        if (subDeptPresenter != null) {
            subDeptPresenter.destroy();
        }
    }

    /**
     * 团队信息有变化，重新加载
     *
     * @param eventMessage
     */
    public void onEventMainThread(RefreshTeamEvent eventMessage) {
        // Delivered on the main thread under this EventBus naming convention; refetching makes
        // updateAdmins and showData run again with fresh data.
        LogUtils.info(TAG, "onEventMainThread-->EBRefreshTeamInfo");
        loadData();

    }

    /**
     * 修改团队群主，只能退出
     *
     * @param event
     */
    public void onEventMainThread(ChangeTeamOwnerEvent event) {
        // A change of owner closes this screen instead of refreshing it.
        LogUtils.info(TAG, "onEventMainThread-->EBChangeTeamOwner");
        finish();

    }
}
