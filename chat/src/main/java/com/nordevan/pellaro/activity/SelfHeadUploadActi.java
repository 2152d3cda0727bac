/*
 * Lets the signed-in account replace its avatar. A reused action sheet offers camera or album,
 * each behind a runtime permission request, and PhotoPicker returns the picture through
 * onActivityResult. processHeadImage then scales it to 160 by 160 on a background executor, writes
 * it as a JPEG into the account's image directory, and back on the UI thread shows and uploads
 * that file. A successful upload stores the returned URL in AvatarCache, posts EBRefreshAvatar and
 * closes the screen. Two fields carry state between these steps: pickSource goes from picker
 * launch to result, and imagePath goes from the saved file to any later upload from the title bar.
 */
package com.nordevan.pellaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.EBRefreshAvatar;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.ReplaceHead;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PhotoPicker;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.LockableButton;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 个人资料-上传头像
 */
public class SelfHeadUploadActi extends BaseActivity {


    private AvatarImageView avatarView; // 头像
    private LockableButton replaceButton; // 更换头像按钮
    /**
     * Absolute path of the last scaled JPEG written by processHeadImage; the title bar's upload
     * action in onClick reads it.
     */
    private String imagePath; // 图片路径
    /**
     * Set just after a picker is launched and read in onActivityResult; it stays 0 until the user
     * has picked a source and been granted the permission for it.
     */
    private int pickSource = 0; // 图片来源：1 相册，2 拍照
    private ActionSheetDialog actionSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadSavedHead();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        setMidText(R.string.my_head);
        setRightTvText(R.string.upload);
        setRightTvColor(getResources().getColor(R.color.text_light_gray));
        // The upload item starts disabled and hidden; uploading is instead started from
        // processHeadImage once a picked image has been saved.
        setRightLayoutEnable(false);
        setRightLayoutVisible(View.INVISIBLE);
        setContentView(R.layout.page_self_head_upload);
        this.avatarView = findViewById(R.id.iv_head);
        this.replaceButton = findViewById(R.id.btn_replace_head);
        // Clicks on this button reach onClick below, which opens the source picker.
        this.replaceButton.setOnClickListener(this);
    }

    /**
     * 读取本地缓存头像显示
     */
    private void loadSavedHead() {
        String userName = SessionConfig.getAccount(getApplicationContext()); // 当前用户
        String localAvatar = null;
        // A failure reading the cache is only logged, so localAvatar stays null and showAvatar is
        // called with no cached value.
        try {
            localAvatar = AvatarCache.getHead(userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showAvatar(localAvatar);
    }

    /**
     * 加载展示头像
     */
    private void showAvatar(String localAvatar) {
        String username = SessionConfig.getAccount(getApplicationContext());
        String defaultAvatarUrl = SessionConfig.getDefaultAvatarUrl(getApplicationContext());
        int defaultAvatarId = AvatarLoader.getDefaultAvatarRes(this, username);
        // Hands the loader the cached or freshly saved path together with the account's default
        // avatar URL and default resource id, so it has defaults to use when the path is null.
        AvatarLoader.loadAvatar(this, this.avatarView, localAvatar, defaultAvatarUrl, defaultAvatarId);
    }

    /**
     * 修改头像
     */
    private void processHeadImage(final String headImagePath, final Bitmap btmp) {
        // A null bitmap leaves the method without doing anything, so a picker result that carries
        // no bitmap is dropped silently.
        if (btmp != null) {
            // Step one, on a background executor: scale to 160 by 160 from the file path when one
            // is given, otherwise from the bitmap; onActivityResult always passes a null path, so
            // it uses the bitmap branch.
            Task.call(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    Bitmap bitmap = null;
                    if (headImagePath != null) {
                        bitmap = BitmapUtils.scaleFromFile(headImagePath, 160, 160);
                    } else {
                        bitmap = BitmapUtils.scaleBitmap(btmp, 160, 160);
                    }
                    return bitmap;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, String>() {
                // Step two, also in the background: write the scaled copy to disk and recycle it,
                // since only the file is needed from here on. continueWith runs even if scaling
                // threw, and getResult is then null, so the result is an empty string; a failed
                // save gives null.
                @Override
                public String then(Task<Bitmap> task) {
                    Bitmap imgBitmap = task.getResult(); // 获取头像图片
                    String filePath = ""; // 图片绝对路径
                    if (imgBitmap != null) {
                        filePath = saveBitmapToFile(imgBitmap); // 图片保存硬盘
                        if ((imgBitmap != null) && !imgBitmap.isRecycled()) { // 释放内存
                            imgBitmap.recycle();
                        }
                    }
                    return filePath;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
                // Step three runs on the UI thread because it updates the avatar view and opens
                // the upload progress dialog; an empty or null path skips both display and upload.
                @Override
                public Void then(Task<String> task) {
                    String filePath = task.getResult();
                    if (!TextUtils.isEmpty(filePath)) {
                        showAvatar(filePath);
                        // Kept so the title bar's upload action can send the same file again
                        // later.
                        imagePath = filePath;
                        if (TextUtils.isEmpty(imagePath)) {
                            toast(R.string.compress_head_fail);
                            return null;
                        }
                        File file = new File(imagePath);
                        if (!file.exists()) {
                            toast(R.string.head_img_not_exist);
                            return null;
                        }
                        uploadHeadImage(file);
                    }
                    // The picked bitmap is recycled here unless one of the early returns above was
                    // taken.
                    if ((btmp != null) && !btmp.isRecycled()) {
                        btmp.recycle();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

    }

    /**
     * Bitmap保存到文件
     *
     * @param imgBitmap 要保存的图片
     */
    private String saveBitmapToFile(Bitmap imgBitmap) {
        // Returns the absolute path of the written JPEG, or null when the bitmap is null or any
        // step from file creation to flush throws; the stream is closed in finally either way.
        if (imgBitmap == null) {
            return null;
        }
        String photoUrl = null; // 返回图片路径
        FileOutputStream outputStream = null;
        try {
            File fileName = createImageFile();
            outputStream = new FileOutputStream(fileName);
            // Quality 100 keeps full JPEG quality; the file size is already bounded by the earlier
            // scaling to 160 by 160.
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            photoUrl = fileName.getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return photoUrl;
    }

    /**
     * 上传头像
     *
     * @param file 上传头像文件
     */
    private void uploadHeadImage(File file) {
        // The progress dialog is dismissed in onFail; on success the activity finishes once a URL
        // comes back.
        showProgressDialog(R.string.upload_head_img_ing);
        String account = SessionConfig.getAccount(getApplicationContext());
        PasswordApi.uploadHead(account, file, new ApiCallback<BaseEntity<ReplaceHead>>(this, true, false) {
            @Override
            public void onSuccess(BaseEntity<ReplaceHead> response) {
                super.onSuccess(response);
                boolean result = false;
                // Success needs a non-null response, a non-null payload and a non-empty URL; any
                // missing piece leaves result false and shows the modify-failed toast.
                if (response != null) {
                    ReplaceHead replaceHead = response.getPayload();
                    if (replaceHead != null) {
                        String headUrl = replaceHead.getUrl(); // 获取头像URL
                        if (!TextUtils.isEmpty(headUrl)) { // 更新头像缓存
                            result = true;
                            String userName = SessionConfig.getAccount(getApplicationContext()); // 当前用户
                            try {
                                // A cache write failure is only logged; the refresh event is still
                                // posted and the screen still closes.
                                AvatarCache.setHead(userName, headUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 界面重新加载修改后的头像
                            EventBus.getDefault().post(new EBRefreshAvatar());
                            finish();
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
                if (!result) {
                    SelfHeadUploadActi.this.toast(R.string.self_head_modify_fail);
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissProgressDialog();
            }
        });
    }

    private void showPickDialog() {

        // The sheet is built on first use and kept in actionSheetDialog, so later clicks reuse the
        // same dialog and its listeners.
        if (actionSheetDialog == null) {
            String takePhotoStr = getString(R.string.take_photo);
            String getPicFromAlbumStr = getString(R.string.get_pic_from_album);
            actionSheetDialog = new ActionSheetDialog(this).build().setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItem(takePhotoStr, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    LogUtils.log(TAG, "onClick takePhoto");
                                    // The camera is launched only after the camera permission is
                                    // granted; a refusal shows a toast and leaves pickSource
                                    // unchanged.
                                    PermissionUtils.requestCamera(SelfHeadUploadActi.this, new PermissionUtils.PermissionCallback() {
                                        @Override
                                        public void gotPermissions() {
                                            PhotoPicker.getInstance().takePhoto(SelfHeadUploadActi.this, 2, true);
                                            // Recorded after launching so that onActivityResult
                                            // hands PhotoPicker the matching source.
                                            pickSource = PhotoPicker.SOURCE_CAMERA;
                                        }

                                        @Override
                                        public boolean showDialog(Activity ctx, PermissionUtils.PermissionRationale rationale) {
                                            return false;
                                        }

                                        @Override
                                        public void rejectPermissions(List<String> list) {
                                            toast(R.string.no_camera_permission);
                                        }
                                    });
                                }
                            }).addItem(getPicFromAlbumStr, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    LogUtils.log(TAG, "onClick album");
                                    // The album item follows the camera item's pattern, but it
                                    // asks for storage permission and records SOURCE_ALBUM.
                                    PermissionUtils.requestStorage(SelfHeadUploadActi.this, new PermissionUtils.PermissionCallback() {
                                        @Override
                                        public void gotPermissions() {
                                            PhotoPicker.getInstance().pickFromAlbum(SelfHeadUploadActi.this, 1, true);
                                            pickSource = PhotoPicker.SOURCE_ALBUM;
                                        }

                                        @Override
                                        public boolean showDialog(Activity ctx, PermissionUtils.PermissionRationale rationale) {
                                            return false;
                                        }

                                        @Override
                                        public void rejectPermissions(List<String> list) {
                                            toast(R.string.no_file_read_permission);
                                        }
                                    });

                                }
                            });
        }
        actionSheetDialog.show();
    }

    private File createImageFile() {
        // Files go in the current account's image directory, named from the current time in
        // milliseconds plus ".jpg", so each save normally gets a new file.
        File imgsDir = FileUtils.getImageDir(this, SessionConfig.getAccount(getApplicationContext()));
        String imageFileName = System.currentTimeMillis() + ".jpg";
        return new File(imgsDir, imageFileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoPicker gets pickSource with the request and result codes to interpret the result.
        // The 160 by 160 arguments match the size processHeadImage scales to. The callback passes
        // a null path, so the bitmap branch runs.
        PhotoPicker.getInstance().handleResult(pickSource, 160,
                160, this, requestCode,
                resultCode, data, new PhotoPicker.PhotoResultCallback() {
                    @Override
                    public void onResult(PhotoPicker.PhotoResult result) {
                        processHeadImage(null, result.getBitmap());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_replace_head) { // 选择替换头像
            showPickDialog();

        } else {
            // The title bar action uploads the file from the last successful processing again.
            // With no saved path it shows the compress-failed toast, and if the file is gone it
            // shows the not-exist toast.
            if (id == R.id.rightLayout) { // 选择完毕，上传头像
                if (TextUtils.isEmpty(imagePath)) {
                    toast(R.string.compress_head_fail);
                } else {
                    File file = new File(imagePath);
                    if (!file.exists()) {
                        toast(R.string.head_img_not_exist);
                    } else {
                        uploadHeadImage(file);
                    }
                }

            }
        }
    }
}
