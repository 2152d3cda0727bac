/*
 * Shows one person's place in a team and, depending on who is viewing, offers to leave the team or
 * to remove that person from it. onCreate reads the person and team from the intent extras, builds
 * the views and two presenters, and after a short delay loads the viewer's own record for the team
 * from the local database. That record decides whether the bottom button is shown and what it
 * says. The chosen mode in exitMode is shared by that decision, the button label and the action
 * sheets. A tap then either leads to a second confirmation before exitDept or calls removeMember
 * directly, and presenter callbacks close the progress dialog and finish the activity on success.
 */
package com.nordevan.pellaro.activity.team;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.ContactChangedEvent;
import com.nordevan.pellaro.event.DeptExitEvent;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.DeptDao;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.model.CompanyInfo;
import com.nordevan.pellaro.presenter.DeptMemberPresenter;
import com.nordevan.pellaro.presenter.DeptExitPresenter;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NumberParser;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.ypy.eventbus.EventBus;

public class WorkInfoActivity extends BaseActivity {

    /**
     * Code of the person being shown, from the intent; judgeManagerStatus compares it with the
     * signed-in user's code to tell a self view from a view of someone else.
     */
    private String personCode;
    private CompanyInfo companyInfo;
    /**
     * Kept as a string: it is tested against "10" as text for a self view, but parsed as a number
     * and compared with the viewer's role for others.
     */
    private String personRole;
    private TextView nameText;
    private Button exitButton;
    /**
     * 0 means leaving the team yourself and 1 means removing the shown person; it starts at 0 and
     * stays 0 whenever the button is hidden.
     */
    private int exitMode;
    private String personName;
    private DeptMemberPresenter memberPresenter;
    private DeptExitPresenter quitPresenter;

    private void initViews() {
        setMidText(R.string.work_info_title);
        setContentView(R.layout.page_work_info);
        nameText = (TextView) findViewById(R.id.id_tv_item_team_name);
        exitButton = (Button) findViewById(R.id.id_bt_dep_leave);
    }

    private void setupListeners() {
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveDialog();
            }
        });
    }

    private void initData() {
        // Without team info nothing is loaded, so the button keeps whatever visibility the layout
        // gives it.
        if (companyInfo == null) {
            LogUtils.log(TAG, "initData:mCompanyInfo is null>error!");
            return;
        }
        nameText.setText(companyInfo.getName());
        // The lookup runs 500 ms later on the main thread through the decor view's queue; until
        // then the button keeps its layout state and exitMode is 0.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                DeptDao mTeamDao = DatabaseManager.getDao(DeptDao.class);
                // The viewer's own membership row for this company id; it may be null, and
                // judgeManagerStatus only logs that case.
                DeptSelfPojo myTeamInfo = mTeamDao.queryDeptSelf(companyInfo.getCompany_id());
                judgeManagerStatus(myTeamInfo);
            }
        }, 500);
    }

    private void initPresenters() {
        // Load, request and removal failures all dismiss the progress dialog opened before the
        // request; only a successful removal closes the activity.
        DeptMemberPresenter.DeptMemberCallback memberCallback = new DeptMemberPresenter.DeptMemberCallback() {
            @Override
            public void onLoadFinished() {
                dismissProgressDialog();
            }

            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onLoadFailed() {
                dismissProgressDialog();
            }

            @Override
            public void onUserInDeptLoaded(UserInDeptPojo pojo) {

            }

            @Override
            public void onUserInDeptFailed(String errorMsg) {

            }

            @Override
            public void onRemoveMemberSuccess(String message) {
                // ContactChangedEvent goes out before finishing so any subscriber can refresh
                // after a member is removed.
                EventBus.getDefault().post(new ContactChangedEvent());
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onRemoveMemberFailed(String message) {
                dismissProgressDialog();
            }

            @Override
            public void onRequestFailed(String message) {
                dismissProgressDialog();
            }

            @Override
            public void onNotice(String message) {

            }

            @Override
            public void onShowProgress(String message) {
                showProgressDialog(message);
            }
        };

        memberPresenter = new DeptMemberPresenter(memberCallback);
        DeptExitPresenter.DeptExitCallback callback = new DeptExitPresenter.DeptExitCallback() {
            @Override
            public void onExitSuccess(String s) {
                // finish only schedules the close, so the DeptExitEvent posted after it is still
                // sent.
                dismissProgressDialog();
                toast(R.string.general_dept_exit_success);
                finish();
                EventBus.getDefault().post(new DeptExitEvent());
            }

            @Override
            public void onExitFailed(String s) {
                dismissProgressDialog();
            }

            @Override
            public void onExitProgress(String s) {
                showProgressDialog(s);
            }
        };
        quitPresenter = new DeptExitPresenter(callback);

    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // With no extras all four fields stay null, and initData then stops at its companyInfo
        // check.
        if (extras != null) {
            personCode = extras.getString("person_code");
            companyInfo = (CompanyInfo) extras.getSerializable("team_info");
            personRole = extras.getString("person_role");
            personName = extras.getString("person_name");
        }
    }

    /**
     * 根据角色决定是否显示 退出/移除 按钮
     */
    private void judgeManagerStatus(DeptSelfPojo myTeamInfo) {
        if (myTeamInfo == null) {
            LogUtils.log(TAG, "judgeManagerStatus:myTeamInfo is null>error!");
            return;
        }
        if (companyInfo == null) {
            LogUtils.log(TAG, "judgeManagerStatus:mCompanyInfo is null>error!");
            return;
        }
        // This local holds the signed-in user's code and shadows the field, which holds the shown
        // person's code.
        String personCode = SessionConfig.getMyPersonCode(this);
        if (personCode.equals(this.personCode)) {
            // In a self view the button offers leaving unless the role is exactly "10" and the
            // dept id equals the company id. For example, role "10" with ids "A" and "A" hides the
            // button, while role "10" with dept "B" under company "A" shows it.
            if (!"10".equals(personRole) || !companyInfo.getCompany_id().equals(companyInfo.getDept_id())) {
                exitMode = 0;
                updateExitButton(true, exitMode);
                return;
            }
        } else {
            // For another member, removal is offered only when the shown role, parsed with 0 as
            // the fallback, is below the viewer's role. Shown "2" with own role 5 gives mode 1,
            // while shown "5" with own role 5 hides the button.
            int role = NumberParser.parseInt(personRole, 0);
            if (role < myTeamInfo.getRole()) {
                exitMode = 1;
                updateExitButton(true, exitMode);
                return;
            }
            exitMode = 0;
        }
        // Reached when no case matched, including a self view with role "10" in a dept whose id
        // equals the company id; exitMode is 0 here.
        updateExitButton(false, exitMode);
    }

    private void updateExitButton(boolean match, int mode) {

        // A false match hides the button whatever the mode; a mode other than 0 or 1 keeps the
        // label from the layout.
        if (!match) {
            exitButton.setVisibility(View.GONE);
            return;
        }
        exitButton.setVisibility(View.VISIBLE);
        switch (mode) {
            case 0:
                exitButton.setText(getResources().getString(R.string.general_dept_exit));
                break;
            case 1:
                exitButton.setText(getResources().getString(R.string.move_out));
                break;
            default:
                break;
        }
    }

    private void showLeaveDialog() {
        String title = "";
        String textButton = "";
        // The button is only visible after judgeManagerStatus has set exitMode, so this switch
        // reads a decided mode.
        switch (exitMode) {

            case 0:
                title = getResources().getString(R.string.general_dept_sure_exit);
                textButton = getResources().getString(R.string.general_dept_sure_exit_yes);
                break;
            case 1:
                // For removal the sheet is titled with the shown person's name.
                title = personName;
                textButton = getString(R.string.team_member_move_out);
                break;
            default:
                break;
        }

        ActionSheetDialog dialog = new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true).setTitle(title);
        dialog.addItem(textButton, ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                // Leaving opens a second sheet through showExitDialog before any request is made.
                // Removal is sent at once, with the progress dialog shown first and closed by the
                // member callback.
                if (exitMode == 0) {
                    showExitDialog(companyInfo.getCompany_id(), companyInfo.getDept_id());
                } else if (exitMode == 1) {
                    showProgressDialog("");
                    memberPresenter.removeMember(WorkInfoActivity.this, personCode, companyInfo.getDept_id());
                }
            }
        });
        dialog.show();


    }

    /**
     * 弹出离开dialog
     *
     * @param comId  当前组织id
     * @param deptId 所属部门id
     */
    private void showExitDialog(String comId, final String deptId) {
        ActionSheetDialog dialog = new ActionSheetDialog(this)
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(getResources().getString(R.string.general_dept_sure_exit));
        dialog.addItem(getString(R.string.general_dept_sure_exit_yes)
                , ActionSheetDialog.SheetItemColor.Red
                , new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (quitPresenter != null) {
                            // The progress dialog opened here is closed by onExitSuccess or
                            // onExitFailed.
                            showProgressDialog("");
                            quitPresenter.exitDept(WorkInfoActivity.this, comId, deptId);
                        }

                    }
                });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initData uses companyInfo, and the views must exist before
        // setupListeners and initData touch exitButton and nameText.
        readIntentExtras();
        initViews();
        setupListeners();
        initPresenters();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
