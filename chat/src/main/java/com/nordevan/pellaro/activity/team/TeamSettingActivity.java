/*
 * Shows and edits the settings of one team whose id arrives under the "parentId" extra. onCreate
 * reads that id, builds the presenters whose callbacks drive the UI, inflates and wires the views,
 * then asks TeamInfoPresenter to load the team; onDeptLoaded stores deptInfo, derives owner and
 * admin rights in parseAdminList, and fills the views in showTeamInfo. Edits to the description
 * set infoChanged, and clickBack then submits name and description before leaving. A new logo goes
 * from the pick dialog through a permission check and PhotoPicker to onActivityResult, uploadLogo
 * and saveAvatar, which writes the local database and posts EventBus events. Main-thread event
 * handlers reload the team, apply a new name, or close the screen.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.setting.UserInfoEditActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.biz.DepartmentDao;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.event.AdminListEvent;
import com.nordevan.pellaro.event.AvatarChangedEvent;
import com.nordevan.pellaro.event.ChangeTeamOwnerEvent;
import com.nordevan.pellaro.event.DeptNameChangedEvent;
import com.nordevan.pellaro.event.LocalTeamListRefreshEvent;
import com.nordevan.pellaro.event.RefreshTeamEvent;
import com.nordevan.pellaro.presenter.DeptSwitchPresenter;
import com.nordevan.pellaro.presenter.DisbandPresenter;
import com.nordevan.pellaro.presenter.TeamInfoPresenter;
import com.nordevan.pellaro.retorfit.api.DeptApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.ReplaceHead;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.ResCommonDialog;
import com.nordevan.pellaro.view.SwitchView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 群设置界面
 */
public class TeamSettingActivity extends KeyBoardControlActi {
    //群id
    private String teamId;

    //显示用控件
    private AvatarImageView headView;
    private TextView teamNameText;
    private Button disbandButton;
    //点击头像
    private RelativeLayout logoLayout;
    //点击群名称
    private RelativeLayout nameLayout;
    //点击群主
    private RelativeLayout ownerLayout;
    //点击群管理员
    private RelativeLayout adminLayout;
    //显示群管理员数目
    private TextView adminText;
    //显示群主名称
    private TextView ownerText;
    //群描述，输入框
    private EditText descEdit;
    //群聊开关
    private SwitchView groupSwitch;
    // 关闭群聊弹出框
    private ActionSheetDialog closeGroupDialog;

    //解散群提示对话框
    ResCommonDialog disbandDialog;

    // 设置群头像对话框
    private ActionSheetDialog logoDialog;
    /**
     * Path of the image PhotoPicker returned; uploadLogo sends this file.
     */
    private String localImagePath;

    //原始数据
    private DeptSelfPojo deptInfo;
    /**
     * Taken directly from deptInfo on each load and null when no info is loaded; its size is the
     * count shown in adminText.
     */
    private ArrayList<UserInDeptPojo> adminList = null;
    /**
     * The admin entry whose role equals UserDeptRelate.ROLE_OWNER; if several match, the last one
     * in the list wins.
     */
    private UserInDeptPojo owner = null;
    //当前用户是否是群管理
    private boolean canManage = false;
    //当前用户是否是群主
    private boolean isOwner = false;
    //群信息是否改变
    private boolean infoChanged;
    //获取图片源
    private int pickSource = 0;

    //接口处理
    private DisbandPresenter disbandPresenter;
    /**
     * Serves both the initial load and the final update, so its callback both fills the screen and
     * completes back navigation.
     */
    private TeamInfoPresenter teamPresenter;
    /**
     * switchSubGroup is called with 1 to open the group chat and 0 to close it; both callbacks set
     * the switch to the state they are given.
     */
    private DeptSwitchPresenter openGroupPresenter;
    /**
     * Kept as one instance so onDeptLoaded can remove and re-add exactly the same listener.
     */
    TextWatcher descTextWatcher;

    private void readIntentData() {
        Bundle b = getIntent().getExtras();
        if (b == null) {
            // Without extras teamId stays null, and every later load, update and switch call is
            // made with a null id.
            LogUtils.error(TAG, "getIntentData:bundle is null>error!");
            return;
        }
        // The key must match the one written by startTeamSetting.
        teamId = b.getString("parentId");
    }

    /**
     * 跳转到群设置页面
     *
     * @param activity 上下文
     * @param parentId 群ID
     */
    public static void startTeamSetting(Context activity, String parentId) {
        Bundle bundle = new Bundle();
        bundle.putString("parentId", parentId);
        ActivityUtils.startWithBundle(activity, TeamSettingActivity.class, bundle);
    }

    /**
     * 更新群头像
     */
    private void updateHead(String url) {
        // Shows the uploaded URL right away; saveAvatar separately stores it locally.
        AvatarLoader.refreshAvatar(headView, url);
    }

    /**
     * 接口初始化
     */
    private void initPresenters() {
        //解散群回调
        DisbandPresenter.DisbandCallback callback = new DisbandPresenter.DisbandCallback() {
            @Override
            public void onSuccess(String userId) {
                // Success closes this screen; failure only hides the progress and leaves the user
                // here.
                dismissProgressDialog();
                toast(R.string.disband_success);
                finish();
            }

            @Override
            public void onFail(String userId) {
                dismissProgressDialog();
            }
        };
        disbandPresenter = new DisbandPresenter(callback);
        //接口处理
        TeamInfoPresenter.DeptInfoCallback deptInfoCallback = new TeamInfoPresenter.DeptInfoCallback() {
            // setText inside showTeamInfo would fire onTextChanged and set infoChanged, making the
            // next back press submit unchanged data, so the watcher is detached while the loaded
            // values are written.
            @Override
            public void onDeptLoaded(DeptSelfPojo dept) {
                //删除监听，防止进行设置
                descEdit.removeTextChangedListener(getDescTextWatcher());
                //获得群信息
                deptInfo = dept;
                //解析管理员列表
                parseAdminList();
                // Must follow parseAdminList, because showTeamInfo reads canManage, isOwner, owner
                // and adminList, which that call sets.
                showTeamInfo();
                descEdit.addTextChangedListener(getDescTextWatcher());

            }

            @Override
            public void onUpdateSuccess() {
                dismissProgressDialog();
                // Reset before calling clickBack so it takes the plain back branch; left true,
                // clickBack would submit the update again.
                infoChanged = false;
                clickBack();
            }

            @Override
            public void onUpdateFail(String msg) {
                // infoChanged stays true, so the next back press tries the update again.
                dismissProgressDialog();
            }

            @Override
            public void onLoadFail(String msg) {
                dismissProgressDialog();
            }
        };
        teamPresenter = new TeamInfoPresenter(deptInfoCallback);
        openGroupPresenter = new DeptSwitchPresenter(new DeptSwitchPresenter.DeptSwitchCallback() {
            @Override
            public void onSwitchSuccess(boolean isOpen) {
                // The presenter reports the resulting state, so the switch ends up matching the
                // server outcome.
                dismissProgressDialog();
                //更新开关控件当前状态
                groupSwitch.setOpened(isOpen);
            }

            @Override
            public void onSwitchFail(boolean isOpen) {
                dismissProgressDialog();
                //更新开关控件至之前状态
                groupSwitch.setOpened(isOpen);
            }
        });
    }

    /**
     * Only the "avatar" column of the local department row keyed by teamId is changed. The two
     * events are posted afterwards so subscribers read the new value.
     */
    private void saveAvatar(String avatar) {
        // 执行保存
        HashMap<String, Object> updateValues = new HashMap<String, Object>();
        updateValues.put("avatar", avatar);
        DatabaseManager.getDao(DepartmentDao.class).update(teamId,
                updateValues);
        EventBus.getDefault().post(new AvatarChangedEvent());
        //刷新本地群缓存
        EventBus.getDefault().post(new LocalTeamListRefreshEvent());
    }

    private void loadTeamInfo() {
        // The result comes back through deptInfoCallback, in onDeptLoaded or onLoadFail.
        teamPresenter.loadDeptInfo(teamId, 0);
    }

    //初始化相关
    /**
     * 初始化View
     */
    private void initViews() {
        //设置标题栏
        setMidText(R.string.depart_setting_title);
        setContentView(R.layout.page_team_settings);
        disbandButton = findViewById(R.id.id_bt_dep_setting_disband);

        teamNameText = findViewById(R.id.id_setting_department_name);
        headView = findViewById(R.id.id_rv_team_head);
        ownerLayout = findViewById(R.id.rl_dep_setting_owner);
        adminLayout = findViewById(R.id.rl_dep_setting_admin);
        ownerText = findViewById(R.id.id_tv_dep_setting_owner);
        adminText = findViewById(R.id.id_tv_dep_setting_admin);
        descEdit = findViewById(R.id.et_description);
        logoLayout = findViewById(R.id.id_rl_set_logo);
        nameLayout = findViewById(R.id.id_rl_dep_setting_name);
        groupSwitch = findViewById(R.id.sv_open_group);
        // Turning off does not call the server at once: the switch is shown off and the close
        // sheet asks for confirmation, while its dismiss listener turns it back on. Turning on
        // calls the presenter immediately.
        groupSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                //先显示关闭状态，取消时再恢复
                groupSwitch.setOpened(false);
                //点击关闭群聊
                showCloseGroupDialog();
            }

            @Override
            public void toggleToOn(View view) {
                //点击开启群聊
                showProgressDialog("");
                // The switch's final state is set by onSwitchSuccess or onSwitchFail.
                openGroupPresenter.switchSubGroup(teamId, 1);
            }
        });

        // The description starts read-only; showTeamInfo enables editing only when canManage is
        // true after loading.
        descEdit.setFocusable(false);
        descEdit.setFocusableInTouchMode(false);
    }

    /**
     * 绑定相关事件监听
     */
    private void bindListeners() {
        disbandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same canManage flag also guards the logo and name rows, while showTeamInfo
                // shows this button only to the owner.
                if (!canManage) {
                    LogUtils.error(TAG, "mBtDisband:mIsShowAddTeam is false!");
                    return;
                }
                //解散群
                showDisbandDialog();
            }
        });

        ownerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // owner is null before loading or when no admin has the owner role. A non-null
                // owner comes from deptInfo, so deptInfo is also set here. The flag passed on is 1
                // for the owner and 0 for others.
                if (owner == null) {
                    LogUtils.error(TAG, "mRlSetOwner.onClick:mOwner is null>error!");
                    return;
                }
                //跳转到群主信息界面
                OwnerInfoActivity.start(TeamSettingActivity.this, owner.getCode(), owner.getUsername(), deptInfo.getDeptId(), deptInfo.getDeptName(), isOwner ? 1 : 0, deptInfo);
            }
        });

        adminLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOwner can only be true when the owner's code matches the user, which also sets
                // canManage in the admin loop, so the OR passed on equals canManage.
                if (deptInfo == null) {
                    return;
                }
                // 跳转至更新管理员
                TeamAdminListActivity.start(TeamSettingActivity.this, teamId, deptInfo.getDeptName(), adminList, canManage | isOwner);
            }
        });
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canManage) {
                    LogUtils.error(TAG, "mBtDisband:mRlLogo is false!");
                    return;
                }
                showLogoPickDialog();
            }
        });

        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name editing needs loaded info and admin rights, and opens the edit screen with
                // the current name.
                if (deptInfo == null) {
                    LogUtils.error(TAG, "mEtTeamName->click:mDeptInfo is null>error!");
                    return;
                }
                if (!canManage) {
                    LogUtils.error(TAG, "mBtDisband:mRlSetName is false!");
                    return;
                }
                //跳转到群名称编辑界面
                UserInfoEditActivity.startWithRootTeam(TeamSettingActivity.this, teamId,
                        deptInfo.getDeptName(), 3, true);
            }
        });
    }

    /**
     * 显示群相关信息
     */
    private void showTeamInfo() {
        // Empty name, avatar or description leave the view unchanged, so a reload keeps the
        // earlier text. Sub_group equal to 1 opens the switch and any other value closes it.
        if (deptInfo == null) {
            LogUtils.error(TAG, "showData:mDeptInfo is null>error!");
            return;
        }
        //群名称
        if (deptInfo.getDeptName() != null) {
            teamNameText.setText(deptInfo.getDeptName());
        }
        //群头像
        if (!StringUtils.isEmpty(deptInfo.getAvatar())) {
            AvatarLoader.loadAvatar(headView, deptInfo.getAvatar(), R.drawable.ic_organization);
        }
        //群描述
        if (!StringUtils.isEmpty(deptInfo.getDescription())) {
            // Setting the selection at the text length puts the cursor after the last character.
            descEdit.setText(deptInfo.getDescription());
            //定位光标焦点至末尾，便于删减输入
            descEdit.setSelection(deptInfo.getDescription().length());
        }
        //名称、信息设置
        if (!canManage) {
            //不是群管理员，不能编辑群描述
            descEdit.setFocusable(false);
            descEdit.setFocusableInTouchMode(false);
        } else {
            //群管理员可编辑群描述
            descEdit.setFocusableInTouchMode(true);
            descEdit.setFocusable(true);
            // Focus is requested only for managers, since the field is not focusable for others.
            descEdit.requestFocus();
        }
        //群主信息
        if (owner == null || owner.getUsername() == null) {
            LogUtils.error(TAG, "showData:mOwner or userName is null>error!");
        } else {
            ownerText.setText(owner.getUsername());
        }
        //显示管理员数量
        if (ListUtils.isNotEmpty(adminList)) {
            // An empty or null list leaves adminText as it was.
            adminText.setText(adminList.size() + "");
        } else {
            LogUtils.error(TAG, "showData:mAdminList is null>error!");
        }
        //解散群按钮，仅群主可见
        if (isOwner) {
            // Only the owner sees the disband button.
            disbandButton.setVisibility(View.VISIBLE);
        } else {
            disbandButton.setVisibility(View.GONE);
        }
        //是否启用群聊
        if (deptInfo.getSub_group() == 1) {
            //打开状态
            groupSwitch.setOpened(true);
        } else {
            //关闭状态
            groupSwitch.setOpened(false);
        }
    }

    /**
     * 显示解散群弹出框
     */
    private void showDisbandDialog() {
        // Built on the first request and reused; prepare() runs before every show.
        if (disbandDialog == null) {
            disbandDialog = new ResCommonDialog(this, false);
            disbandDialog.setCanceledOnTouchOutside(false);
            disbandDialog.setTitleText(R.string.disband_team);
            disbandDialog.setContentText(R.string.disband_team_notice);
            disbandDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the progress dialog appears; the result arrives in the
                    // DisbandCallback built in initPresenters.
                    disbandDialog.dismiss();
                    //解散群
                    showProgressDialog(R.string.disbanding);
                    disbandPresenter.disbandTeam(teamId);
                }
            });
        }

        disbandDialog.prepare();
        disbandDialog.show();
    }

    /**
     * 解析管理员列表数据
     */
    private void parseAdminList() {
        // With no info, adminList and owner are cleared, while canManage and isOwner keep their
        // previous values.
        if (deptInfo == null) {
            LogUtils.error(TAG, "showData:delAdminList is null>error!");
            adminList = null;
            owner = null;
            return;
        }
        // canManage and owner are cleared before the loop and set again from the current list.
        adminList = deptInfo.getAdminList();
        canManage = false;
        owner = null;
        if (adminList != null) {
            // Example: list [A with role ROLE_OWNER, B] and current user B gives owner = A,
            // canManage = true, isOwner = false. The updated list is then posted as an
            // AdminListEvent.
            for (UserInDeptPojo admin : adminList) {
                //角色10为群主
                if (admin.getRole() == UserDeptRelate.ROLE_OWNER) {
                    owner = admin;
                }
                // The current user counts as a manager whenever their session code appears
                // anywhere in the admin list.
                if (admin.getCode().equals(SessionConfig.getUserCode(this))) {
                    canManage = true;
                }
            }
        }
        // isOwner is recomputed on every load, so a change of owner takes effect after a reload.
        if (owner != null && owner.getCode().equals(SessionConfig.getUserCode(this))) {
            isOwner = true;
        } else {
            isOwner = false;
        }
        //通知管理员列表更新
        EventBus.getDefault().post(new AdminListEvent(adminList));
    }

    //群描述变化监听，标记群信息已修改
    private TextWatcher getDescTextWatcher() {
        // Created lazily and cached, because removeTextChangedListener only removes the instance
        // that was added.
        if (descTextWatcher == null) {
            descTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit, including one that restores the original text, marks the info as
                    // changed.
                    infoChanged = true;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    infoChanged = true;
                }
            };
        }
        return descTextWatcher;
    }

    /**
     * 关闭群聊
     */
    private void showCloseGroupDialog() {
        // Built once and reused. Confirming calls the presenter with 0.
        if (closeGroupDialog == null) {
            String closeTip = getString(R.string.close_org_group_tip);
            String confirmText = getString(R.string.close_org_group_confirm);
            closeGroupDialog = new com.nordevan.pellaro.view.ActionSheetDialog(this)
                    .build()
                    .setTitle(closeTip)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItem(confirmText, com.nordevan.pellaro.view.ActionSheetDialog.SheetItemColor.Red
                            , new com.nordevan.pellaro.view.ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    showProgressDialog("");
                                    //关闭群聊
                                    openGroupPresenter.switchSubGroup(teamId, 0);
                                }
                            });
            // Restores the switch to on whenever the sheet closes; after the confirm item, the
            // presenter callback sets the final state.
            closeGroupDialog.setDismissListener(new com.nordevan.pellaro.view.ActionSheetDialog
                    .OnSheetDismissListener() {
                @Override
                public void onDismiss() {
                    groupSwitch.setOpened(true);
                }
            });
        }
        closeGroupDialog.show();
    }

    //头像获取相关

    /**
     * 显示设置群头像对话框
     */
    private void showLogoPickDialog() {
        // Built once. The camera item needs camera permission and the album item needs storage
        // permission; a denial only shows a toast.
        if (logoDialog == null) {
            String takePhotoText = getString(R.string.take_photo);
            String albumText = getString(R.string.get_pic_from_album);
            logoDialog = new ActionSheetDialog(this)
                    .build()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItem(takePhotoText, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    LogUtils.info(TAG, "onClick takePhoto");
                                    // 先判断相机权限
                                    PermissionUtils.requestCameraPermission(TeamSettingActivity.this, new PermissionUtils.PermissionCallback() {
                                        @Override
                                        public void gotPermissions() {
                                            //调用拍照获取图片
                                            PhotoPicker.getInstance().takePhoto(TeamSettingActivity.this, 2, true);
                                            // Recorded so onActivityResult can pass the chosen
                                            // source to PhotoPicker.handleResult.
                                            pickSource = PhotoPicker.SOURCE_CAMERA;
                                        }

                                        @Override
                                        public boolean showDialog(
                                                Activity atv,
                                                PermissionUtils.PermissionRationale rationale) {
                                            // 可以显示说服性dialog
                                            return false;
                                        }

                                        @Override
                                        public void rejectPermissions(List<String> deniedPermissions) {
                                            toast(R.string.no_camera_permission);
                                        }
                                    });
                                }
                            })
                    .addItem(albumText, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    LogUtils.info(TAG, "onClick album");
                                    PermissionUtils.requestStoragePermission(TeamSettingActivity.this, new PermissionUtils.PermissionCallback() {
                                        @Override
                                        public void gotPermissions() {
                                            //调用相册获取图片
                                            PhotoPicker.getInstance().pickFromAlbum(TeamSettingActivity.this, 1, true);
                                            // Same as the camera branch: the source is stored for
                                            // handleResult.
                                            pickSource = PhotoPicker.SOURCE_ALBUM;
                                        }

                                        @Override
                                        public boolean showDialog(
                                                Activity atv,
                                                PermissionUtils.PermissionRationale rationale) {
                                            // 可以显示说服性dialog
                                            return false;
                                        }

                                        @Override
                                        public void rejectPermissions(List<String> deniedPermissions) {
                                            toast(R.string.no_file_read_permission);
                                        }
                                    });

                                }
                            });
        }
        logoDialog.show();
    }

    /**
     * 上传图片到服务器
     */
    private void uploadLogo() {
        // Uploads the file at localImagePath for teamId; a URL in the reply updates the view and
        // the local record.
        showProgressDialog(R.string.upload_head_img_ing);
        DeptApi.modifyDeptLogo(localImagePath, teamId,
                new ApiCallback<BaseEntity<ReplaceHead>>(this, true, false) {
                    @Override
                    public void onSuccess(BaseEntity<ReplaceHead> result) {
                        super.onSuccess(result);
                        TeamSettingActivity.this.dismissProgressDialog();
                        // A null reply shows a failure toast; a missing payload or empty URL is
                        // only logged, and no avatar is changed.
                        if (null == result) {
                            TeamSettingActivity.this.toast(R.string.self_head_modify_fail);
                            return;
                        }
                        ReplaceHead replaceHead = result.getPayload();
                        if (replaceHead == null) {
                            LogUtils.error("NetworkCallback", "uploadPic->modifyDeptLogo->onSuccess: replaceHead is null>error!");
                            return;
                        }
                        String url = replaceHead.getUrl();
                        if (StringUtils.isEmpty(url)) {
                            LogUtils.error("NetworkCallback", "uploadPic->modifyDeptLogo->onSuccess: url is null>error!");
                            return;
                        }

                        updateHead(url);
                        // 保存群头像
                        saveAvatar(url);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        TeamSettingActivity.this.dismissProgressDialog();
                    }
                });
    }

    @Override
    protected void clickBack() {
        // Submits only when a presenter exists, info is loaded and something changed; otherwise it
        // navigates back normally. Empty name or description falls back to the loaded value, so an
        // emptied description is sent as the one loaded. The screen closes later through
        // onUpdateSuccess.
        if (teamPresenter != null && deptInfo != null && infoChanged) {
            //提交修改后的群信息
            String newName = teamNameText.getText().toString();
            if (StringUtils.isEmpty(newName)) {
                newName = deptInfo.getDeptName();
            }
            String newDesc = descEdit.getText().toString();
            if (StringUtils.isEmpty(newDesc)) {
                newDesc = deptInfo.getDescription();
            }
            showProgressDialog("");
            teamPresenter.updateDeptInfo(true, teamId, newName, newDesc, null);
        } else {
            super.clickBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to PhotoPicker with the recorded pickSource. When it
        // reports a photo, the path is stored and the upload starts.
        PhotoPicker.getInstance().handleResult(pickSource, 160, 160, this, requestCode, resultCode, data,
                new PhotoPicker.PhotoResultCallback() {
                    @Override
                    public void onResult(PhotoPicker.PhotoResult photoResult) {
                        localImagePath = photoResult.getPath();
                        uploadLogo();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // teamId must be read before anything uses it. Views must exist before listeners are
        // bound, and the load runs last because its callback writes into those views.
        readIntentData();
        initPresenters();
        initViews();
        bindListeners();
        loadTeamInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //回收接口
        if (disbandPresenter != null) {
            // Both presenters are released only if they were created.
            disbandPresenter.release();
        }
        if (teamPresenter != null) {
            teamPresenter.release();
        }
    }

    //事件处理

    /**
     * 刷新群信息
     */
    public void onEventMainThread(RefreshTeamEvent event) {
        LogUtils.info(TAG, "onEventMainThread-->EBRefreshTeamInfo");
        // onDeptLoaded redraws everything, including the rights recomputed in parseAdminList.
        loadTeamInfo();
    }

    /**
     * 修改群名称成功
     */
    public void onEventMainThread(DeptNameChangedEvent event) {
        LogUtils.info(TAG, "onEventMainThread-->EBRefreshTeamName");
        // Updates the view and deptInfo, since clickBack submits the view text and the owner and
        // admin screens receive deptInfo's name.
        teamNameText.setText(event.deptName);
        if (deptInfo != null) {
            deptInfo.setDeptName(event.deptName);
        }
    }

    //更换群主，退出界面
    public void onEventMainThread(ChangeTeamOwnerEvent event) {
        LogUtils.info(TAG, "onEventMainThread-->EBChangeTeamOwner");
        // After the owner changes, the rights shown here no longer hold, so the screen is closed.
        this.finish();
    }
}
