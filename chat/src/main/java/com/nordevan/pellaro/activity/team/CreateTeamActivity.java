/*
 * Lets the user create a new team with a name, an optional description, an avatar and a public
 * flag. onCreate builds the form, wires the create button and avatar area, and creates a
 * CreateTeamPresenter. On success its callback opens ContactsTeamMemberListActivity for the
 * returned team and closes this page. The avatar is chosen through a cached action sheet that
 * gates the camera or album on a permission, records the choice in photoSource, and later receives
 * the picked file via PhotoPicker in onActivityResult. openFlag, avatarPath and photoSource are
 * fields written by these listeners and read when the create request is sent.
 */
package com.nordevan.pellaro.activity.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pellaro.commonlib.views.ShapedImageView;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.presenter.CreateTeamPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.SwitchView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能:创建团队的页面
 *
 */
public class CreateTeamActivity extends KeyBoardControlActi {

    RelativeLayout logoLayout; // 设置头像
    ShapedImageView headImage; // 头像地方
    EditText nameEdit; // 名称
    Button createButton;// 创建按钮
    EditText descriptionEdit; // 团队描述
    SwitchView openSwitch;// 公开按钮开关
    CreateTeamPresenter presenter;
    /**
     * Starts at 0 by Java default, so the team is created as not public unless the switch has been
     * turned on.
     */
    private int openFlag; // 是否公开标记
    private ActionSheetDialog photoDialog; // 拍照选择头像的dialog
    /**
     * Null until a picker result arrives and sent to the presenter unchanged, so a team created
     * without a picture passes null.
     */
    private String avatarPath; // 头像路径
    //拍照的来源 1:相册来源; 2:相机来源; 默认0没有
    private int photoSource = 0;

    // 初始化presenter
    private void initPresenter() {
        // The returned pojo goes straight to the member list page, so success moves into the new
        // team before this page finishes; failure only dismisses the dialog and leaves the form
        // filled for a retry.
        CreateTeamPresenter.CreateTeamCallback callback=new CreateTeamPresenter.CreateTeamCallback() {
            @Override
            public void onCreateSuccess(DeptSelfPojo pojo) {
                //1.直接关闭进度dialog
                dismissProgressDialog();
                //2.跳转到团队成员界面
                ContactsTeamMemberListActivity.launch(CreateTeamActivity.this,pojo);
                //3.关闭页面
                finish();
            }

            @Override
            public void onCreateFailed(String err) {
                dismissProgressDialog();
            }
        };
        presenter=new CreateTeamPresenter(callback);
    }

    /**
     * 跳转到创建团队页面
     */
    public static void start(Context context){
        // Needs no extras, since a team has no parent to pass, unlike the department page.
        ActivityUtils.startActivity(context,CreateTeamActivity.class);
    }

    private void initNoop(){

    }
    // 绑定监听事件
    private void bindListeners() {
        // 创建按钮
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //1.校验团队名称不能为空
                String name=nameEdit.getText().toString();
                // isEmpty catches only null and "", so a blank name such as "  " is accepted; the
                // description is not checked at all and may be empty.
                if(StringUtils.isEmpty(name)){
                    toast(R.string.create_team_name_not_empty);
                    return;
                }
                String description = descriptionEdit.getText().toString();
                // Shown before the request is sent; the presenter callback dismisses the progress
                // dialog on either outcome.
                showLoadingPager(getResources().getString(R.string.create_team_creating));
                //2.发起创建
                presenter.createTeam(avatarPath,name,description,openFlag);
            }
        });
        //设置头像
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoDialog();
            }
        });
    }
    //拍照和选择相册的弹出框
    private void showPhotoDialog() {
        // Built on the first tap and kept in photoDialog, so the sheet and its listeners are
        // created once per activity instance.
        if (photoDialog == null) {
            final String takePhotoText = getString(R.string.take_photo);
            final String albumText = getString(R.string.get_pic_from_album);
            photoDialog = new ActionSheetDialog(this)
                    .build()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItem(takePhotoText, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LogUtils.debug(TAG, "onClick takePhoto");
                            // The camera launches only once the permission is granted, and
                            // photoSource is recorded right after so onActivityResult passes the
                            // right source; a refusal shows a toast and leaves photoSource as it
                            // was.
                            PermissionUtils.requestCameraPermission(CreateTeamActivity.this, new PermissionUtils.PermissionCallback() {
                                @Override
                                public void gotPermissions() {
                                    PhotoPicker.getInstance().takePhoto(CreateTeamActivity.this, 2, true);
                                    photoSource = PhotoPicker.SOURCE_CAMERA;
                                }

                                @Override
                                public void rejectPermissions(List<String> perms) {
                                    toast(R.string.no_camera_permission);
                                }

                                @Override
                                public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                                    return false;
                                }
                            });
                        }
                    })
                    .addItem(albumText, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            LogUtils.debug(TAG, "onClick album");
                            // Mirrors the camera item, but gated on storage permission and
                            // recording SOURCE_ALBUM.
                            PermissionUtils.requestStoragePermission(CreateTeamActivity.this, new PermissionUtils.PermissionCallback() {
                                @Override
                                public void gotPermissions() {
                                    PhotoPicker.getInstance().choosePhoto(CreateTeamActivity.this, 1, true);
                                    photoSource = PhotoPicker.SOURCE_ALBUM;
                                }

                                @Override
                                public void rejectPermissions(List<String> perms) {
                                    toast(R.string.no_file_read_permission);
                                }

                                @Override
                                public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                                    return false;
                                }
                            });
                        }
                    });
        }
        photoDialog.show();
    }

    private void initViews() {
        setMidText(R.string.create_team);
        setContentView(R.layout.page_create_team);
        logoLayout = (RelativeLayout) findViewById(R.id.id_rl_set_logo);
        headImage = (ShapedImageView) findViewById(R.id.id_rv_team_head);
        nameEdit = (EditText) findViewById(R.id.id_et_create_dep_name);
        createButton = (Button) findViewById(R.id.id_bt_create_dep_create);
        descriptionEdit = (EditText) findViewById(R.id.et_description);

        openSwitch= (SwitchView) findViewById(R.id.sv_open_group);
        // The listener sets the switch's visual state itself and copies it into openFlag: on gives
        // 1 and off gives 0, so toggling on and then off sends 0.
        openSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                openSwitch.setOpened(false);
                openFlag = 0;
            }

            @Override
            public void toggleToOn(View view) {
                openSwitch.setOpened(true);
                openFlag = 1;
            }
        });
    }

    //展示头像
    private void showAvatar(){
        AvatarLoader.loadLocalImage(headImage, avatarPath);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All activity results are forwarded with their request and result codes and the last
        // recorded photoSource; avatarPath changes, and the preview refreshes, only when the
        // PhotoPicker callback reports a result.
        PhotoPicker.getInstance().handleResult(photoSource, 160, 160, this, requestCode, resultCode, data, new PhotoPicker.PhotoResultCallback() {
            @Override
            public void onResult(PhotoPicker.PhotoResult result) {
                avatarPath = result.getPath();
                showAvatar();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because bindListeners and the delayed focus task use the views
        // it looks up; the presenter exists before onCreate returns, so it is ready before any
        // click can reach the create button.
        initViews();
        bindListeners();
        initPresenter();
        initNoop();
        //弹出软键盘
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                nameEdit.requestFocus();
                showSoftInputFromWindow();
            }
        }, 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is assigned only in initPresenter, hence the null check before destroy.
        if(presenter!=null){
            presenter.destroy();
        }
    }
}
