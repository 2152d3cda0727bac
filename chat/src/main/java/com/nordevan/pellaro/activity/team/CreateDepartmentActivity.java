/*
 * Lets the user create a sub-department under a given parent. start packs the parent id and name
 * into the launch bundle, and onCreate reads them back, builds the form and wires the presenter.
 * The create button hands the avatar path, name, parent id and public flag to
 * CreateDepartmentPresenter. The avatar comes from an action sheet that asks for camera or storage
 * permission, launches PhotoPicker and remembers the source in photoSource, then receives the
 * picked file in onActivityResult through the same PhotoPicker. openFlag, avatarPath and
 * photoSource are fields shared between these listeners and read at submit time; the presenter
 * callback closes the page on success and keeps it open on failure.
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
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.presenter.CreateDepartmentPresenter;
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
 * 功能:创建部门
 *
 */
public class CreateDepartmentActivity extends KeyBoardControlActi {

    /**
     * Bundle key shared by start and readIntentExtras; both sides must use the same constant or
     * the parent id is read back as null.
     */
    public static String PARENT_ID_KEY ="parent_id"; // 父级id

    public static String PARENT_NAME_KEY ="parent_name"; // 父级名称

    CreateDepartmentPresenter presenter;
    RelativeLayout logoLayout; // 设置头像
    AvatarImageView headImage; // 头像地方
    EditText nameEdit; // 名称
    Button createButton;// 创建按钮
    TextView higherTeamText;// 上级团队
    SwitchView openSwitch;// 公开按钮开关
    /**
     * The Java default of 0 means the department is sent as not public unless the switch is turned
     * on; toggling on and then off sends 0 again.
     */
    private int openFlag; // 是否公开标记
    private String parentId; // 创建的父级id
    private String parentName; // 创建父级的名称
    private ActionSheetDialog photoDialog; // 拍照选择头像的dialog
    /**
     * Stays null until a photo result arrives and is passed to the presenter unchanged, so
     * creating without choosing a picture sends null.
     */
    private String avatarPath; // 头像路径
    //拍照的来源 1:相册来源; 2:相机来源; 默认0没有
    private int photoSource = 0;

    /**
     * Reads back the two values that start stores; the page is expected to be opened through
     * start, which builds a bundle with both keys.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        parentId =  bundle.getString(PARENT_ID_KEY);
        parentName = bundle.getString(PARENT_NAME_KEY);
    }

    /**
     * 跳转到创建页面
     */
    public static void start(Context context, String parentId, String parentName) {
        // A null or empty parent id aborts the launch after logging, so the page never opens
        // without a parent to attach the new department to.
        if (StringUtils.isEmpty(parentId)) {
            LogUtils.error("CreateDepartmentActivity", "gotoThisPage->input parentId is null>error!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(PARENT_ID_KEY, parentId);
        bundle.putString(PARENT_NAME_KEY, parentName);
        ActivityUtils.startActivityWithBundle(context, CreateDepartmentActivity.class, bundle);
    }

    // 初始化presenter
    private void initPresenter() {
        // Both outcomes dismiss the progress dialog, but only success finishes the page, so after
        // a failure the typed name and chosen avatar remain for another attempt.
        CreateDepartmentPresenter.CreateDepartmentCallback callback=new CreateDepartmentPresenter.CreateDepartmentCallback() {
            @Override
            public void onCreateSuccess(DeptSelfPojo pojo) {
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onCreateFailed(String err) {
                dismissProgressDialog();
            }
        };
        presenter=new CreateDepartmentPresenter(callback);
    }

    private void initViews() {
        setMidText(R.string.create_department);
        setContentView(R.layout.page_create_department);
        logoLayout = (RelativeLayout) findViewById(R.id.id_rl_set_logo);
        headImage = (AvatarImageView) findViewById(R.id.id_rv_department_head);
        nameEdit = (EditText) findViewById(R.id.id_et_create_dep_name);
        createButton = (Button) findViewById(R.id.id_bt_create_dep_create);
        higherTeamText = (TextView) findViewById(R.id.id_tv_higher_team);

        // The listener sets the switch state itself and mirrors it into openFlag (on gives 1, off
        // gives 0); the create request reads openFlag, not the switch.
        openSwitch= (SwitchView) findViewById(R.id.sv_open_group);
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

    // 绑定监听事件
    private void bindListeners() {
        // 创建按钮
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //1.校验部门名称不能为空
                String name=nameEdit.getText().toString();
                // isEmpty rejects only null and "", so a name made of spaces such as "   " passes
                // this check and is sent.
                if(StringUtils.isEmpty(name)){
                    toast(R.string.create_tdepartment_name_not_empty);
                    return;
                }
                // The loading indicator goes up before the request; the presenter callback is
                // where the progress dialog is dismissed on either outcome.
                showLoadingPager(getResources().getString(R.string.create_team_creating));
                //2.发起创建
                presenter.createDepartment(avatarPath,name,parentId,openFlag);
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

    //设置上级部门名称
    private void showParentName(){
        higherTeamText.setText(parentName);
        //弹出软键盘
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                nameEdit.requestFocus();
                showSoftInputFromWindow();
            }
        }, 50);
    }
    //拍照和选择相册的弹出框
    private void showPhotoDialog() {
        // The sheet is built on first use and cached in photoDialog, so later taps reuse the same
        // two items and their listeners.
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
                            // The camera is launched only after the permission is granted, and
                            // photoSource is recorded there so onActivityResult can tell
                            // PhotoPicker where the result came from; on refusal only a toast
                            // appears and photoSource keeps its earlier value.
                            PermissionUtils.requestCameraPermission(CreateDepartmentActivity.this, new PermissionUtils.PermissionCallback() {
                                @Override
                                public void gotPermissions() {
                                    PhotoPicker.getInstance().takePhoto(CreateDepartmentActivity.this, 2, true);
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
                            PermissionUtils.requestStoragePermission(CreateDepartmentActivity.this, new PermissionUtils.PermissionCallback() {
                                @Override
                                public void gotPermissions() {
                                    // Same flow as the camera item, but gated on storage
                                    // permission and recording SOURCE_ALBUM.
                                    PhotoPicker.getInstance().choosePhoto(CreateDepartmentActivity.this, 1, true);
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

    //展示头像
    private void showAvatar(){
        // Loads the local file at avatarPath into the head view; called only from the picker
        // callback after it has set the path.
        AvatarLoader.loadLocalImage(headImage, avatarPath);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded with its request and result codes plus the last
        // recorded photoSource; avatarPath changes and the preview refreshes only when the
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
        // Order matters: extras must be read before showParentName uses parentName, and initViews
        // must run before bindListeners and showParentName touch the views it looks up.
        readIntentExtras();
        initViews();
        bindListeners();
        initPresenter();
        showParentName();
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
