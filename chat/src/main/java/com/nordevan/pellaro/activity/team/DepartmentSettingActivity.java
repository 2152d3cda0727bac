/*
 * Shows and edits the settings of one enterprise department group chat: its name, avatar, parent
 * team, whether its group chat is open, and disbanding it. onCreate reads the department id from
 * the Intent, builds three presenters whose callbacks drive the UI, finds the views, wires the
 * listeners, then starts loading. The loaded info reaches deptInfo through TeamInfoPresenter, and
 * the name editor, back handling and name event all share it. An avatar change passes through an
 * action sheet, a permission request, PhotoPicker, onActivityResult and an upload, then reaches
 * the local database and an AvatarChangedEvent.
 */
package com.nordevan.pellaro.activity.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.setting.UserInfoEditActivity;
import com.nordevan.pellaro.database.DaoManager;
import com.nordevan.pellaro.database.dao.impl.DepartmentDao;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.event.AvatarChangedEvent;
import com.nordevan.pellaro.event.DeptNameChangedEvent;
import com.nordevan.pellaro.presenter.DeptSwitchPresenter;
import com.nordevan.pellaro.presenter.DisbandPresenter;
import com.nordevan.pellaro.presenter.TeamInfoPresenter;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.ReplaceHead;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.ConfirmDialog;
import com.nordevan.pellaro.view.SwitchView;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述：企业部门群聊设置界面
 */
public class DepartmentSettingActivity extends KeyBoardControlActi {

    private Button disbandButton;
    private TextView nameText;
    private AvatarImageView avatarView;
    private RelativeLayout logoLayout;
    private TextView parentNameText;
    private RelativeLayout nameLayout;
    private SwitchView openGroupSwitch;
    private int subGroupState;


    /**
     * 主要参数.
     */
    private String parentId;  //父级id
    private String parentName;  //父级名称
    /**
     * Null until onDeptInfoLoaded fills it; every reader in this class checks it for null before
     * use.
     */
    private DeptSelfPojo deptInfo;
    /**
     * Set in nameWatcher's afterTextChanged and cleared in onUpdateSuccess; while true and
     * deptInfo is loaded, clickBack sends a name update instead of leaving.
     */
    private boolean nameEdited;
    private DisbandPresenter disbandPresenter; //解散部门Presenter
    /**
     * 解散部门dialog
     */
    ConfirmDialog disbandDialog;
    private TeamInfoPresenter deptPresenter;
    private DeptSwitchPresenter switchPresenter;
    TextWatcher nameWatcher;


    /**
     * 修改头像相关
     */
    private ActionSheetDialog photoSheet;
    private ActionSheetDialog closeGroupSheet;
    /**
     * Local path of the picked image, written in the PhotoPicker result callback and read by
     * uploadHead straight after.
     */
    private String headPicPath;
    //头像选择来源
    private int pickSource = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadIntentData runs first because parentId feeds every presenter call, and loadData runs
        // last because callbacks such as showData write into the views found in initViews.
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
        // Without extras, parentId and parentName stay null and the rest of onCreate still runs.
        if (bundle == null) {
            LogUtils.error(TAG, "getIntentData:bundle is null>error!");
            return;
        }
        // These keys must match the ones written by start.
        parentId = bundle.getString("parentId");
        parentName = bundle.getString("parent_name");
    }

    /**
     * 启动部门设置界面
     *
     * @param context
     * @param parentId
     * @param parentName
     */
    public static void start(Context context, String parentId, String parentName) {
        Bundle bundle = new Bundle();
        bundle.putString("parentId", parentId);
        bundle.putString("parent_name", parentName);
        ActivityUtils.startActivity(context, DepartmentSettingActivity.class, bundle);
    }

    /**
     * 显示头像
     *
     * @param headUrl
     */
    private void showHead(String headUrl) {
        AvatarLoader.loadAvatar(avatarView, headUrl);
    }

    /**
     * 加载Presenter
     */
    private void initPresenters() {
        // On success the progress dialog opened at confirmation is closed and the activity
        // finishes; on failure only the dialog closes and the screen stays.
        DisbandPresenter.DisbandCallback disbandCallback = new DisbandPresenter.DisbandCallback() {
            @Override
            public void onDisbandSuccess(String deptId) {
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onDisbandFail(String deptId) {
                dismissProgressDialog();
            }
        };
        disbandPresenter = new DisbandPresenter(disbandCallback);

        TeamInfoPresenter.DeptInfoCallback deptInfoCallback = new TeamInfoPresenter.DeptInfoCallback() {
            @Override
            public void onUpdateSuccess() {
                dismissProgressDialog();
                // Clearing the flag before calling clickBack makes that second call take the
                // super.clickBack branch, so the screen leaves instead of sending the update
                // again.
                nameEdited = false;
                clickBack();
            }

            @Override
            public void onDeptInfoLoaded(DeptSelfPojo deptSelf) {
                // Stored before showData, which reads only deptInfo.
                deptInfo = deptSelf;
                showData();
            }


            @Override
            public void onLoadFail(String oldName) {
            }

            @Override
            public void onUpdateFail(String deptId) {
                dismissProgressDialog();
            }
        };
        deptPresenter = new TeamInfoPresenter(deptInfoCallback);
        // Both outcomes set the switch to the state the presenter passes back, so it ends on that
        // reported state rather than on the user's tap.
        DeptSwitchPresenter.DeptSwitchCallback switchCallback = new DeptSwitchPresenter.DeptSwitchCallback() {
            @Override
            public void onSwitchSuccess(boolean isChecked) {
                dismissProgressDialog();
                openGroupSwitch.setOpened(isChecked);
            }

            @Override
            public void onSwitchFail(boolean isChecked) {
                dismissProgressDialog();
                openGroupSwitch.setOpened(isChecked);

            }
        };
        switchPresenter = new DeptSwitchPresenter(switchCallback);
    }

    /**
     * 保存头像到数据库
     *
     * @param headUrl
     */
    private void saveHeadAvatar(String headUrl) {
        // Only the avatar field of the locally stored department keyed by parentId is changed,
        // then AvatarChangedEvent is posted for any subscriber to reload the picture.
        HashMap<String, Object> obj = new HashMap<>();
        obj.put("avatar", headUrl);
        DaoManager.getDao(DepartmentDao.class).updateFields(parentId, obj);
        //广播更新消息
        EventBus.getDefault().post(new AvatarChangedEvent());
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Two independent loads: the presenter fetch reports through deptInfoCallback, and the
        // local parent-name query updates its own view; neither waits for the other.
        deptPresenter.loadDeptInfo(parentId);
        loadParentTeamName();
    }

    private void bindListeners() {
        disbandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //显示解散对话框
                showDisbandDialog();
            }
        });

        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                nameEdited = true;
            }
        };

        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeadPicSheet();
            }
        });
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen is given the current name, so the tap is ignored until deptInfo
                // has loaded.
                if (deptInfo == null) {
                    LogUtils.error(TAG, "mEtTeamName->click:mDeptInfo is null>error!");
                    return;
                }
                UserInfoEditActivity.startWithRootTeam(DepartmentSettingActivity.this, parentId, deptInfo.getDeptName(), 3, true);


            }
        });
    }

    /**
     * 加载控件
     */
    private void initViews() {
        setMidText(R.string.depart_setting_title);
        setContentView(R.layout.page_department_settings);
        disbandButton = findViewById(R.id.id_bt_dep_setting_disband);
        nameText = findViewById(R.id.id_setting_department_name);
        avatarView = findViewById(R.id.id_rv_team_head);
        logoLayout = findViewById(R.id.id_rl_set_logo);
        parentNameText = findViewById(R.id.id_tv_higher_team);
        nameLayout = findViewById(R.id.id_rl_dep_setting_name);
        openGroupSwitch = findViewById(R.id.sv_open_group);
        // Opening is sent at once, while closing first asks for confirmation in closeGroupSheet;
        // both requests report back through switchCallback.
        openGroupSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                //关闭阀门，采用actionSheet
                showCloseGroupSheet();

            }

            @Override
            public void toggleToOn(View view) {
                //展开支部群，可以直接操作，
                showProgressDialog("");
                // A progress dialog is shown first; switchCallback closes it on either outcome.
                switchPresenter.setGroupOpened(parentId, 1);
            }
        });
    }

    /**
     * 显示信息
     */
    private void showData() {
        if (deptInfo == null) {
            LogUtils.error(TAG, "showData:mDeptInfo is null>error!");
            return;
        }
        // A null name keeps the current text, and an empty avatar URL skips loading so the view
        // keeps what it shows.
        if (deptInfo.getDeptName() != null) {
            nameText.setText(deptInfo.getDeptName());
        }
        if (!StringUtils.isEmpty(deptInfo.getAvatar())) {
            AvatarLoader.load(avatarView, deptInfo.getAvatar(), R.drawable.ic_department);
        }
        subGroupState = deptInfo.getSub_group();
        // Only sub_group equal to 1 opens the switch; 0 or any other value shows it closed.
        if (deptInfo.getSub_group() == 1) {
            openGroupSwitch.setOpened(true);
        } else {
            openGroupSwitch.setOpened(false);
        }
    }

    /**
     * 加载上级团队
     */
    private void loadParentTeamName() {
        // The database reads run on the bolts background executor and the continuation applies the
        // result on the UI thread, the only thread allowed to touch parentNameText. The first
        // query finds the row for parentId and the second finds the row its own parent id points
        // to.
        Task.call(new Callable<Department>() {
            @Override
            public Department call() {
                //请求数据
                Department curDept = DaoManager.getDao(DepartmentDao.class).queryById(parentId);
                // A missing row, a null parent id or the parent id "-1" all return null; for
                // example a row whose parent id is "-1" leads to the error log below and leaves
                // the parent name text unchanged.
                if (curDept == null || curDept.getParentId() == null || curDept.getParentId().equals("-1")) {
                    return null;
                } else {
                    return DaoManager.getDao(DepartmentDao.class).queryById(curDept.getParentId());
                }
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Department, Void>() {
            @Override
            public Void then(Task<Department> task) {
                Department parentDept = task.getResult();
                if (parentDept != null) {
                    parentNameText.setText(parentDept.getDeptName());
                } else {
                    LogUtils.error(TAG, "getParentTeamName:then->parentDept is null>error!");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);


    }

    /**
     * 显示确认解散团队对话框
     */
    private void showDisbandDialog() {
        // Built once and kept in disbandDialog; later taps reuse it, with build called again
        // before each show.
        if (disbandDialog == null) {
            disbandDialog = new ConfirmDialog(this, false);
            disbandDialog.setCanceledOnTouchOutside(false);
            disbandDialog.setDialogTitle(R.string.disband_department);
            disbandDialog.setMessage(R.string.disband_department_notice);
            disbandDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm dialog closes before the progress dialog appears;
                    // disbandCallback closes the progress dialog on either outcome.
                    disbandDialog.dismiss();
                    showProgressDialog(R.string.disbanding);
                    disbandPresenter.disband(parentId);

                }
            });

        }
        disbandDialog.build();
        disbandDialog.show();

    }

    private void showCloseGroupSheet() {
        //解散群弹窗
        if (closeGroupSheet == null) {
            String cancel = getString(R.string.close_team_group_tip);
            String deptGroup = getString(R.string.close_org_group_confirm);
            closeGroupSheet = new ActionSheetDialog(this).build().setTitle(cancel)
                    .setCancelable(true).setCanceledOnTouchOutside(true);
            closeGroupSheet.addItem(deptGroup, ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            showProgressDialog("");
                            switchPresenter.setGroupOpened(parentId, 0);

                        }
                    });

        }
        closeGroupSheet.show();
    }

    private void showHeadPicSheet() {
        // Built once with a camera item and an album item; each asks for its permission first and
        // launches PhotoPicker only in gotPermissions, while a refusal shows a toast and launches
        // nothing.
        if (photoSheet == null) {
            String takePhoto = getString(R.string.take_photo);
            String getAlbum = getString(R.string.get_pic_from_album);
            photoSheet = new ActionSheetDialog(this).build()
                    .setCancelable(true).setCanceledOnTouchOutside(true)
                    .addItem(takePhoto, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    LogUtils.info(TAG, "onClick takePhoto");
                                    PermissionUtils.requestCameraPermission(DepartmentSettingActivity.this,
                                            new PermissionUtils.PermissionCallback() {
                                                @Override
                                                public void gotPermissions() {
                                                    // pickSource is assigned after the launch, which
                                                    // still precedes onActivityResult, the only place it
                                                    // is read.
                                                    PhotoPicker.getInstance().takePhoto(DepartmentSettingActivity.this, 2, true);
                                                    pickSource = PhotoPicker.SOURCE_CAMERA;
                                                }

                                                @Override
                                                public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale req) {
                                                    return false;
                                                }

                                                @Override
                                                public void rejectPermissions(List<String> permissions) {
                                                    toast(R.string.no_camera_permission);
                                                }
                                            });
                                }
                            })
                    .addItem(getAlbum, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    LogUtils.info(TAG, "onClick album");
                                    PermissionUtils.requestStoragePermission(DepartmentSettingActivity.this,
                                            new PermissionUtils.PermissionCallback() {
                                                @Override
                                                public void gotPermissions() {
                                                    PhotoPicker.getInstance().pickFromAlbum(DepartmentSettingActivity.this, 1, true);
                                                    pickSource = PhotoPicker.SOURCE_ALBUM;
                                                }

                                                @Override
                                                public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale req) {
                                                    return false;
                                                }

                                                @Override
                                                public void rejectPermissions(List<String> permissions) {
                                                    toast(R.string.no_file_read_permission);
                                                }
                                            });
                                }
                            });


        }
        photoSheet.show();
    }

    private void uploadHead() {
        showProgressDialog(R.string.upload_head_img_ing);
        // Uploads the image at headPicPath for this department; the returned URL is shown and
        // saved locally only when the result, its payload and the URL are all present.
        DeptApi.uploadDeptLogo(headPicPath, parentId, new ApiCallback<BaseEntity<ReplaceHead>>(this, true, false) {
            @Override
            public void onSuccess(BaseEntity<ReplaceHead> result) {
                super.onSuccess(result);
                //更新头像,显示头像
                DepartmentSettingActivity.this.dismissProgressDialog();
                if (result == null) {
                    DepartmentSettingActivity.this.toast(R.string.self_head_modify_fail);
                } else {
                    ReplaceHead replaceHead = result.getPayload();
                    // A missing payload or an empty URL only logs and returns, with no toast, and
                    // the old avatar stays in place.
                    if (replaceHead == null) {
                        LogUtils.error("NetworkCallback", "uploadPic->modifyDeptLogo->onSuccess: replaceHead is null>error!");
                        return;
                    }
                    String url = replaceHead.getUrl();
                    if (StringUtils.isEmpty(url)) {
                        LogUtils.error("NetworkCallback", "uploadPic->modifyDeptLogo->onSuccess: url is null>error!");
                        return;
                    }
                    showHead(url);
                    saveHeadAvatar(url);
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                DepartmentSettingActivity.this.dismissProgressDialog();

            }

        });


    }

    @Override
    protected void clickBack() {
        // With an edited name the back action becomes an update request. For example, with
        // nameEdited true and the field emptied, the name already in deptInfo is sent;
        // onUpdateSuccess then clears the flag and calls clickBack again, which leaves. On failure
        // the progress dialog closes and the screen stays.
        if (deptPresenter != null && deptInfo != null && nameEdited) {
            String deptName = nameText.getText().toString();
            if (StringUtils.isEmpty(deptName)) {
                deptName = deptInfo.getDeptName();
            }
            showProgressDialog("");

            deptPresenter.updateDept(false, parentId, deptName, "", null);
        } else {
            super.clickBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handed to PhotoPicker with the source saved in pickSource; when its
        // callback fires, the path is stored and the upload starts.
        PhotoPicker.getInstance().handleResult(pickSource, 160, 160, DepartmentSettingActivity.this, requestCode, resultCode, data,
                new PhotoPicker.PhotoResultCallback() {
                    @Override
                    public void onResult(PhotoPicker.PhotoResult result) {
                        //先上传文件
                        headPicPath = result.getPath();
                        uploadHead();
                    }
                });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disbandPresenter != null) {
            disbandPresenter.detach();
        }

    }

    /**
     * 更新名称.
     *
     * @param event
     */
    public void onEventMainThread(DeptNameChangedEvent event) {
        // The method name makes this EventBus deliver the event on the main thread. Updating
        // deptInfo as well keeps clickBack's empty-name fallback and the name editor on the new
        // name.
        LogUtils.info(TAG, "onEventMainThread-->EBRefreshTeamName");
        nameText.setText(event.deptName);
        if (deptInfo != null) {
            deptInfo.setDeptName(event.deptName);
        }
    }
}
