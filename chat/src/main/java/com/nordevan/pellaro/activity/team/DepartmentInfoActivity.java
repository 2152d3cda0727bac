/*
 * Shows one department's name and avatar and lets a member leave it. start passes the department
 * id and whether the current user belongs to it. onCreate reads them, creates two presenters and
 * asks TeamInfoPresenter for the department; its callback stores the result in deptInfo and calls
 * showData. Leaving goes through a confirmation sheet and then DeptExitPresenter. That presenter's
 * callback drives the progress dialog and, on success, closes the page and posts a DeptExitEvent
 * on the EventBus.
 */
package com.nordevan.pellaro.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.event.DeptExitEvent;
import com.nordevan.pellaro.presenter.DeptExitPresenter;
import com.nordevan.pellaro.presenter.TeamInfoPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能:部门信息
 *
 */
public class DepartmentInfoActivity extends BaseActivity {

    private Button exitButton;
    private TextView nameText;
    private AvatarImageView avatarImage;
    /**
     * Department id read from the intent; used both to load the details and to leave.
     */
    private String parentId;
    private DeptSelfPojo deptInfo;
    /**
     * Stays false when no bundle arrives, which hides the exit button in showData.
     */
    private boolean meInDept = false;
    private ArrayList<UserInDeptPojo> memberList = null;
    private DeptExitPresenter exitPresenter;
    private TeamInfoPresenter infoPresenter;

    /**
     * 读取intent传过来的数据
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the page logs and carries on with parentId null and meInDept false.
        if (bundle == null) {
            LogUtils.error(TAG, "getIntentData:bundle is null>error!");
            return;
        }
        parentId = bundle.getString("parentId");
        meInDept = bundle.getBoolean("isMeInDept");
    }

    // 跳转到部门详情
    public static void start(Context context, String parentId, boolean isMeInDept) {
        Bundle bundle = new Bundle();
        bundle.putString("parentId", parentId);
        bundle.putBoolean("isMeInDept", isMeInDept);
        ActivityUtils.startActivityWithBundle(context, DepartmentInfoActivity.class, bundle);
    }

    // 初始化presenter
    private void initPresenters() {
        DeptExitPresenter.DeptExitCallback callback = new DeptExitPresenter.DeptExitCallback() {
            /**
             * 已经离开部门
             * @param deptId 部门Id
             */
            @Override
            public void onExitSuccess(String deptId) {
                // Closes the page and then posts DeptExitEvent; finish only schedules the close,
                // so the post still runs, and the event carries no data.
                dismissProgressDialog();
                toast(R.string.general_dept_exit_success);
                finish();
                // 通知部门离开成功
                EventBus.getDefault().post(new DeptExitEvent());
            }

            /**
             * 退出部门失败
             * @param deptId 部门Id
             */
            @Override
            public void onExitFailed(String deptId) {
                dismissProgressDialog();
            }

            /**
             * 显示loading
             * @param msg 显示的文字
             */
            @Override
            public void onShowLoading(String msg) {
                showProgressDialog(msg);
            }
        };
        exitPresenter = new DeptExitPresenter(callback);
        // Only onDeptInfoLoaded acts; errors, loading starts and messages are ignored, so a failed
        // load leaves the layout's defaults on screen.
        TeamInfoPresenter.DeptInfoCallback infoCallback= new TeamInfoPresenter.DeptInfoCallback() {
            @Override
            public void onDeptInfoLoaded(DeptSelfPojo pojo) {
                deptInfo = pojo;
                showData();
            }

            @Override
            public void onError(String err) {

            }

            @Override
            public void onStartLoading() {

            }

            @Override
            public void onMessage(String err) {

            }
        };
        infoPresenter = new TeamInfoPresenter(infoCallback);
    }

    // 加载部门信息
    private void loadDeptInfo() {
        infoPresenter.requestDeptInfo(parentId, 0);
    }

    // 初始化View
    private void initViews() {
        setMidText(R.string.department_member_info_title);
        setContentView(R.layout.page_department_info);
        exitButton = (Button) findViewById(R.id.id_bt_general_dept_exit);
        nameText = (TextView) findViewById(R.id.id_tv_general_dept_name);
        avatarImage = (AvatarImageView) findViewById(R.id.id_rv_team_head);
    }

    // 绑定监听
    private void bindListeners() {
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
    }

    // 刷新页面
    private void showData() {
      // Returns early when no department has been loaded yet.
      if(deptInfo == null){
          LogUtils.error(TAG, "showData:mDeptInfo is null>error!");
          return;
      }
        // A null name or an empty avatar leaves what the layout already shows;
        // R.drawable.ic_department is passed to the loader along with the avatar value.
        if (deptInfo.getDeptName() != null) {
            nameText.setText(deptInfo.getDeptName());
        }

        if (!StringUtils.isEmpty(deptInfo.getAvatar())){
            AvatarLoader.loadAvatar(avatarImage,deptInfo.getAvatar(),R.drawable.ic_department);
        }
        // 判断是否在部门中
        if (meInDept) {
            // 部门成员显示退出部门按钮
            exitButton.setVisibility(View.VISIBLE);
        } else {
            // 非部门成员隐藏退出部门按钮
            exitButton.setVisibility(View.GONE);
        }
        // Runs after the membership check and overrides it: the button shows only when the user is
        // a member and AppConfig enables leaving, so a member with leaving disabled still gets
        // GONE.
        if (!AppConfig.isDeptExitEnabled()) {
            exitButton.setVisibility(View.GONE);
        }
    }

    // 显示退出的对话框
    private void showExitDialog() {
        // A new sheet is built on each tap; leaving starts only from the red confirm item, and
        // cancelling or touching outside does nothing.
        ActionSheetDialog dialog = new ActionSheetDialog(this)
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(getResources().getString(R.string.general_dept_sure_exit));
        dialog.addItem(getString(R.string.general_dept_sure_exit_yes), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                if (exitPresenter != null) {
                    exitPresenter.exitDept(DepartmentInfoActivity.this, parentId, parentId);
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void clickBack() {
        super.clickBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras and presenters must be in place before loadDeptInfo, and so must the views, since
        // its callback calls showData, which writes to them.
        readIntentExtras();
        initPresenters();
        initViews();
        bindListeners();
        loadDeptInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each presenter is destroyed only if it was created.
        if (exitPresenter != null) {
            exitPresenter.destroy();
        }
        if (infoPresenter != null) {
            infoPresenter.destroy();
        }
    }
}
