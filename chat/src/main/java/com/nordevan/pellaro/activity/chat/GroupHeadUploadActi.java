/*
 * Lets the user view and replace a group's avatar and open the group-name editor. onCreate builds
 * the views, reads group_id and group_name, and shows the cached avatar URL. To replace it, the
 * user picks camera or album from an action sheet after a permission check. onActivityResult hands
 * the returned bitmap to processHeadImage, which scales it to 160x160, writes a JPEG under the
 * user's directory, shows it and uploads it through GroupApi. pickSource and compressedImagePath
 * carry state from the pick to the result handler and to the title-bar upload action.
 */
package com.nordevan.pellaro.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.GroupRefreshEvent;
import com.nordevan.pellaro.manager.AvatarLoader;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.ReplaceHead;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.HeadImageUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.LockableButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

public class GroupHeadUploadActi extends BaseActivity {

    private TextView groupNameView;
    private LockableButton replaceHeadButton;
    private AvatarImageView avatarView;
    private View editInfoLayout;
    private ActionSheetDialog actionSheet;
    private String groupId;
    private String groupName;

    /**
     * Writes the bitmap as a quality-100 JPEG into a new file from createImageFile and returns its
     * absolute path. It returns null for a null bitmap or for any exception, and the stream is
     * closed in the finally block whenever it was opened.
     */
    private String compressToFile(Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            if (null == bitmap) {
                return null;
            }
            File file = createImageFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void initViews() {
        setMidText(R.string.group_head);
        // The right title action starts disabled and invisible; processHeadImage starts the upload
        // itself once compression succeeds.
        setRightTvText(R.string.upload);
        setRightLayoutEnable(false);
        setRightLayoutVisible(View.INVISIBLE);
        setContentView(R.layout.page_group_head_upload);
        avatarView = findViewById(R.id.iv_head);
        groupNameView = findViewById(R.id.tv_group_name);
        replaceHeadButton = findViewById(R.id.btn_replace_head);
        editInfoLayout = findViewById(R.id.layout_edit_group_info);

        // The activity is the listener for all three views, and onClick below routes by view id.
        avatarView.setOnClickListener(this);
        replaceHeadButton.setOnClickListener(this);
        editInfoLayout.setOnClickListener(this);
    }

    private void uploadHead(File file) {
        showProgressDialog(R.string.upload_head_img_ing);
        // The progress dialog is dismissed on both outcomes: in handleUploadResult on success and
        // in onFail on failure.
        GroupApi.uploadGroupHead(file, groupId, new ApiCallback<BaseEntity<ReplaceHead>>(this, true, false) {
            @Override
            public void onSuccess(BaseEntity<ReplaceHead> result) {
                super.onSuccess(result);
                handleUploadResult(result);
            }

            private void handleUploadResult(BaseEntity<ReplaceHead> data) {
                GroupHeadUploadActi.this.dismissProgressDialog();
                // A missing payload or an empty URL counts as failure: a toast is shown and the
                // screen stays open. Only a non-empty URL updates the stored group head through
                // AvatarLoader and finishes the activity.
                ReplaceHead replaceHead = data.getPayload();
                if (null != replaceHead) {
                    String url = replaceHead.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        AvatarLoader.updateGroupHead(groupId, url);
                        GroupHeadUploadActi.this.finish();
                    } else {
                        GroupHeadUploadActi.this.toast(R.string.self_head_modify_fail);
                    }
                } else {
                    GroupHeadUploadActi.this.toast(R.string.self_head_modify_fail);
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                GroupHeadUploadActi.this.dismissProgressDialog();
            }
        });
    }

    private void showHead(String avatarUrl) {
        // Called both with a remote URL from the cache and with a local file path after
        // compression. avatarUrl is null when the cache lookup threw, and
        // R.drawable.group_chat_round is passed along with it.
        HeadImageUtils.initGroupHead(this, groupId);
        HeadImageUtils.loadHead(this, avatarView, avatarUrl, R.drawable.group_chat_round);
    }

    /**
     * Runs three chained steps: scale to 160x160 (decode from path, or scale the given bitmap),
     * write the JPEG, then show and upload. The first two run on Task.BACKGROUND_EXECUTOR and the last on
     * Task.UI_THREAD_EXECUTOR. The last step touches views and toasts.
     */
    private void processHeadImage(final String path, final Bitmap bitmap) {
        Task.call(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                Bitmap scaled;
                // A non-null path is decoded at 160x160. The only caller shown passes a null path,
                // so in practice the given bitmap is scaled.
                if (null != path) {
                    scaled = BitmapUtils.decodeScaled(path, 160, 160);
                } else {
                    scaled = BitmapUtils.scale(bitmap, 160, 160);
                }
                return scaled;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, String>() {
            @Override
            public String then(Task<Bitmap> task) {
                Bitmap result = task.getResult();
                // An empty string marks a scaling step that produced nothing, and compressToFile
                // can itself return null; the next step's isEmpty check treats both as failure.
                String path = "";
                if (null != result) {
                    path = compressToFile(result);
                }
                return path;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) {
                String compressImgPath = task.getResult();
                // When compression failed, nothing is shown or uploaded and no toast appears, but
                // the source bitmap is still recycled below.
                if (!TextUtils.isEmpty(compressImgPath)) {
                    showHead(compressImgPath); //显示头像
                    // Storing the path lets the title-bar upload action in onClick send the same
                    // file again later.
                    compressedImagePath = compressImgPath;
                    if (TextUtils.isEmpty(compressedImagePath)) {
                        toast(R.string.compress_head_fail);
                        return null;
                    }
                    File file = new File(compressedImagePath);
                    if (!file.exists()) {
                        toast(R.string.head_img_not_exist);
                        return null;
                    }
                    // uploadHead is asynchronous and works from the file, so recycling the bitmap
                    // right after does not affect the upload.
                    uploadHead(file);
                }
                //回收Bitmap对象
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void readIntentData() {
        // groupNameView must already exist, so this runs after initViews. With no extras, groupId
        // stays null and the cache lookup still runs; any exception from AvatarCache leaves
        // avatarUrl null.
        Intent intent = getIntent();
        if (null != intent && null != intent.getExtras()) {
            Bundle bundle = intent.getExtras();
            groupId = bundle.getString("group_id");
            groupName = bundle.getString("group_name");
            groupNameView.setText(groupName);
        }
        String avatarUrl = null;
        try {
            avatarUrl = AvatarCache.getGroupHeadUrl(groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showHead(avatarUrl);
    }

    private void showPickDialog() {
        // The sheet is built once and reused on later taps.
        if (null == actionSheet) {
            String takePhotoText = getString(R.string.take_photo);
            String albumText = getString(R.string.get_pic_from_album);
            actionSheet = new ActionSheetDialog(this).build().setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItem(takePhotoText,
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    LogUtils.log(TAG, "onClick takePhoto");
                                    // pickSource is set only when permission is granted and the
                                    // camera is launched; a refusal shows a toast and leaves the
                                    // previous source in place.
                                    PermissionUtils.requestCameraPermission(GroupHeadUploadActi.this, new PermissionUtils.PermissionCallback() {
                                        @Override
                                        public void gotPermissions() {
                                            PhotoPicker.getInstance().takePhoto(GroupHeadUploadActi.this, 2, true);
                                            pickSource = PhotoPicker.SOURCE_CAMERA;
                                        }

                                        @Override
                                        public void rejectPermissions(List<String> permissions) {
                                            toast(R.string.no_camera_permission);
                                        }

                                        @Override
                                        public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                                            return false;
                                        }
                                    });

                                }
                            })
                    .addItem(albumText, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Same pattern as the camera item: the album opens with
                                    // request code 1 only after read-storage permission, and
                                    // pickSource becomes SOURCE_ALBUM.
                                    PermissionUtils.requestReadStoragePermission(GroupHeadUploadActi.this, new PermissionUtils.PermissionCallback() {
                                        @Override
                                        public void gotPermissions() {
                                            PhotoPicker.getInstance().pickFromAlbum(GroupHeadUploadActi.this, 1, true);
                                            pickSource = PhotoPicker.SOURCE_ALBUM;
                                        }

                                        @Override
                                        public void rejectPermissions(List<String> permissions) {
                                            toast(R.string.no_file_read_permission);
                                        }

                                        @Override
                                        public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                                            return false;
                                        }
                                    });
                                }
                            });
        }
        actionSheet.show();
    }

    private File createImageFile() {
        // The file sits in the current user's directory and is named from
        // System.currentTimeMillis() plus .jpg, so two calls in the same millisecond produce the
        // same name.
        File path = FileUtils.getUserDir(this, SessionConfig.getUserId(getApplicationContext()));
        String fileName = System.currentTimeMillis() + ".jpg";
        return new File(path, fileName);
    }

    /**
     * Starts at 0 and becomes SOURCE_CAMERA or SOURCE_ALBUM when a pick is launched; it is passed
     * to handleResult with the returned data.
     */
    private int pickSource = 0;
    /**
     * Set only after processHeadImage writes a file; read by the title-bar upload branch in
     * onClick.
     */
    private String compressedImagePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to PhotoPicker with the stored source and a 160x160
        // size. The callback passes the bitmap on with a null path, so processHeadImage scales it
        // to 160x160 once more.
        PhotoPicker.getInstance().handleResult(pickSource, 160, 160, this,
                requestCode, resultCode, data, new PhotoPicker.PhotoResultCallback() {
                    @Override
                    public void onResult(PhotoPicker.PhotoResult result) {
                        processHeadImage(null, result.getBitmap());
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews sets the content view and finds the views before readIntentData writes the
        // group name and avatar into them.
        initViews();
        readIntentData();
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_replace_head == v.getId()) { //换头像
            showPickDialog();
        } else if (v.getId() == R.id.rightLayout) { //上传头像
            // Repeats the checks processHeadImage makes before uploading, so a tap before any
            // compression only shows a toast.
            if (TextUtils.isEmpty(compressedImagePath)) {
                toast(R.string.compress_head_fail);
                return;
            }
            File file = new File(compressedImagePath);
            if (!file.exists()) {
                toast(R.string.head_img_not_exist);
                return;
            }
            uploadHead(file);
        } else if (R.id.layout_edit_group_info == v.getId()) { //编辑群组信息
            // The editor receives this activity's own extras unchanged, including group_id and
            // group_name; with no extras the tap does nothing.
            Bundle bundle = null;
            if (null != getIntent() && getIntent().getExtras() != null) {
                bundle = getIntent().getExtras();
            }
            if (null == bundle) {
                return;
            }
            ActivityUtils.start(GroupHeadUploadActi.this, ModifyGroupNameActi.class, bundle);
        }
        // The base handler runs after every branch, except when an upload check has returned
        // early.
        super.onClick(v);
    }

    public void onEvent(GroupRefreshEvent event) {
        // Events for other groups and events with an empty name are ignored, so only this group's
        // title text changes.
        if (groupId.equals(event.groupId)) {
            if (!TextUtils.isEmpty(event.groupName)) {
                groupNameView.setText(event.groupName);
            }
        }
    }

}
