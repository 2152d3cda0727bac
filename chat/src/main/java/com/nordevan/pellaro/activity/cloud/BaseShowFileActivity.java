/*
 * Detail screen for a shared cloud file. onCreate reads a CloudDrivePojo from the
 * "cloud_file_data" extra, sets the title from its name and, when the decrypted local copy exists,
 * shows it by extension. Images, text and video each go to a viewer inflated once from a ViewStub.
 * Any other type shows a type icon and a link that opens the file in another app. The title's
 * right button pauses video and opens an action sheet that subclasses fill, using the add…Item
 * helpers here. Save actions share one lazily created MediaSavePresenter whose callbacks drive the
 * progress dialog, and onDestroy releases both presenters.
 */
package com.nordevan.pellaro.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.file.TextFileReader;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.presenter.cloud.MediaSavePresenter;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.FileExtensionUtils;
import com.nordevan.pellaro.utils.FileIconUtils;
import com.nordevan.pellaro.utils.FileOpenUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.smallvideo.VideoPlayerView;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * 共享文件详情页面
 *
 */

public class BaseShowFileActivity extends BaseActivity {

    /**
     * 类型图标(Not photo,video or text file type)
     */
    ImageView fileTypeIcon;

    /**
     * 可支持呈现不了的文件,点击可跳转第三方进行打开显示
     */
    TextView openText;

    /**
     * 表明不支持的类型(Not photo,video or text file type); 比如:表格等暂时不支持
     */
    TextView notSupportText;

    /**
     * 图片缩放View
     * see inflateImageView
     */
    PhotoView photoView;

    /**
     * 文本显示View
     * see inflateTextView
     */
    TextView textView;

    /**
     * 视频播放View
     * see inflateVideoView
     */
    VideoPlayerView videoPlayer;


    /**
     * Created on the first share call with a null view; it is released in onDestroy.
     */
    protected BurnMsgPresenter sharePresenter;

    /**
     * File being shown, set by readIntentFile; most methods dereference it.
     */
    CloudDrivePojo cloudFile;

    /**
     * Created by initProgress on first use and shared by the local and cloud save actions.
     */
    MediaSavePresenter transferPresenter;


    private void showFileIcon(boolean isShow) {
        if (isShow) {
            fileTypeIcon.setVisibility(View.VISIBLE);
            // The icon resource is chosen from the file name, not from the local path.
            AvatarLoader.loadIcon(this.fileTypeIcon, FileIconUtils.getFileIconRes(this.cloudFile.getFile_name()));
        } else {
            fileTypeIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Leaves the screen without a layout when no file was passed. Only the icon and
     * unsupported-type views are looked up here; the viewers are inflated on demand.
     */
    private void initView() {
        if (cloudFile == null) {
            LogUtils.error(TAG, "initView:mCloudDrivePojo is null>error!");
            return;
        }
        setMidText(getFileName());
        setRightImageView(R.drawable.icon_more);
        setContentView(R.layout.page_show_cloud_file);
        fileTypeIcon = (ImageView) findViewById(R.id.id_iv_file_type);
        notSupportText = (TextView) findViewById(R.id.id_tv_show_file_not_support);
        openText = (TextView) findViewById(R.id.id_tv_show_file_open);
    }


    private void initRightButton() {
        mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is offered only when a file object and a decrypted local path are both
                // present.
                if (cloudFile == null) {
                    LogUtils.error(TAG, "mRightLayout click:mCloudDrivePojo is null>error!");
                    return;
                }
                if (StringUtils.isEmpty(cloudFile.getReplacedLocal_decrypt_uri())) {
                    LogUtils.error(TAG, "mRightLayout click:local_decrypt_uri is null>error!");
                    return;
                }

                // Video is paused before the sheet opens, so playback does not continue behind it.
                stopVideo();
                showActionSheet();
            }
        });
    }

    private void stopVideo() {
        // videoPlayer stays null until a video has been shown, so the null check covers every
        // other file type.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pauseVideo();
        }
    }


    private void initEmpty() {
    }


    /**
     * Also wires the open link, so the external-app route exists only for unsupported types.
     */
    private void showUnsupported() {
        this.notSupportText.setVisibility(View.VISIBLE);
        this.openText.setVisibility(View.VISIBLE);
        this.openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithOtherApp();
            }
        });
    }

    private void showImage() {
        // Inflates first, so photoView is set before the image is loaded into it.
        this.inflateImageView();
        LogUtils.debug(TAG, "showImage:mCloudDrivePojo.getReplacedLocal_decrypt_uri()=" + cloudFile.getReplacedLocal_decrypt_uri());
        photoView.setIsOriginalImage(true);//查看原图模式
        AvatarLoader.loadLocalImage(this.photoView, this.cloudFile.getReplacedLocal_decrypt_uri());

    }

    private void showText() {
        this.inflateTextView();
        String filePath = this.cloudFile.getReplacedLocal_decrypt_uri();
        LogUtils.debug(TAG, "showText:filePath =" + filePath);
        TextFileReader
                .readText(filePath, new TextFileReader.ReadCallback() {
                    @Override
                    public void onTextRead(String str) {
                        if (textView != null) {
                            textView.setText(str);
                        } else {
                            LogUtils.debug(TAG, "showText:mTxtShowView ->error ");
                        }
                    }
                });

    }

    private void showVideo() {
        this.inflateVideoView();

        String filePath = this.cloudFile.getReplacedLocal_decrypt_uri();
        LogUtils.debug(TAG, "showMov  filePath = " + filePath);
        this.videoPlayer.prepareVideo(filePath);
    }

    /**
     * Does nothing when the local copy is missing. An empty file name is replaced by getFileName's
     * "unknown file" fallback before the file is handed to another app.
     */
    private void openWithOtherApp() {
        File file = new File(this.cloudFile.getReplacedLocal_decrypt_uri());
        if (file.exists()) {
            if (StringUtils.isEmpty(this.cloudFile.getFile_name())) {
                this.cloudFile.setFile_name(getFileName());
            }
            FileOpenUtils.openFile(this, file, this.cloudFile.getFile_name());
        }
    }

    private void inflateImageView() {
        // Each inflate method works only once. After inflation the stub is gone from the layout,
        // so a second findViewById on it would return null.
        if (photoView != null) {
            LogUtils.debug(TAG, "inflateImageView:mTouchImageView is inited!");
            return;
        }
        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub_cloud_img_file);
        if (viewStub != null) {
            viewStub.inflate();
        }
        // Looked up in the whole activity, so this also finds a view that was inflated earlier.
        photoView = (PhotoView) findViewById(R.id.id_tv_cloud_img);
    }

    private void inflateTextView() {
        if (textView != null) {
            LogUtils.debug(TAG, "inflateTxt:mTxtShowView is inited!");
            return;
        }
        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub_cloud_txt_file);
        View txtView;
        if (viewStub != null) {
            txtView = viewStub.inflate();
            // Looked up only inside the newly inflated view, so textView stays null when the stub
            // is absent.
            textView = (TextView) txtView.findViewById(R.id.view_stub_cloud_txt);
        }
    }

    private void inflateVideoView() {
        if (videoPlayer != null) {
            LogUtils.debug(TAG, "inflateMov: inflateMov is inited !");
            return;
        }

        ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub_cloud_mov_file);
        if (viewStub != null) {
            viewStub.inflate();
        }
        videoPlayer = (VideoPlayerView) findViewById(R.id.id_vp_video_play_with_loader);
    }


    /**
     * Falls back to the "unknown file" string both for a missing file object and for an empty
     * name.
     */
    private String getFileName() {
        String fileName = "";
        if (this.cloudFile == null) {
            fileName = getResources().getString(R.string.unknown_file);
        } else if (StringUtils.isEmpty(this.cloudFile.getFile_name())) {
            fileName = getResources().getString(R.string.unknown_file);
        } else {
            fileName = this.cloudFile.getFile_name();
        }
        return fileName;
    }


    private void saveFile() {
        // initProgress must run first, or transferPresenter would be null on the first save.
        this.initProgress();
        this.transferPresenter.saveToLocal(this.cloudFile.getReplacedLocal_decrypt_uri(), this.cloudFile.getFile_name());
    }

    void readIntentFile() {
        Intent intent = getIntent();
        // Yields null when the extra is missing; initView checks for that.
        this.cloudFile = (CloudDrivePojo) intent.getSerializableExtra("cloud_file_data");
    }

    void addForwardItem(ActionSheetDialog sheet) {
        if (sheet == null) {
            sheet = new ActionSheetDialog(this).build();
        }
        // The item's click calls forward, which subclasses may override.
        sheet.addItem(getResources().getString(R.string.cloud_drive_forward), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                forward();
            }
        });
    }

    void addSaveItem(ActionSheetDialog sheet) {
        if (sheet == null) {
            sheet = new ActionSheetDialog(this).build();
        }
        // Saves the decrypted local copy under the file's own name through the shared transfer
        // presenter.
        sheet.addItem(getResources().getString(R.string.cloud_drive_save), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                saveFile();
            }
        });
    }

    /**
     * Returns true only when the decrypted path is non-empty and the file exists on disk;
     * otherwise nothing is shown.
     */
    public boolean tryShowLocalFile() {
        //已经下载的文件直接显示
        if (!StringUtils.isEmpty(this.cloudFile.getReplacedLocal_decrypt_uri())
                && FileUtils.isFileExists(this.cloudFile.getReplacedLocal_decrypt_uri())) {
            this.showFileByType();
            return true;
        }
        return false;
    }

    void showFileByType() {
        String file_uri = this.cloudFile.getReplacedLocal_decrypt_uri();
        // The checks run in order (image, text, then video) and the first match wins. The type
        // icon is hidden for the three built-in viewers and shown only in the fallback case.
        if (FileExtensionUtils.isImage(file_uri)) {
            this.showFileIcon(false);
            this.showImage();
        } else if (FileExtensionUtils.isText(file_uri)) {
            this.showFileIcon(false);
            this.showText();
        } else if (FileExtensionUtils.isVideo(file_uri)) {
            this.showFileIcon(false);
            this.showVideo();
        } else {

            this.showFileIcon(true);
            this.showUnsupported();
        }
    }

    void addSaveToDriveItem(ActionSheetDialog sheet) {
        if (sheet == null) {
            sheet = new ActionSheetDialog(this).build();
        }
        sheet.addItem(getResources().getString(R.string.cloud_drive_save_to_drive), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                saveToDrive();
            }
        });
    }

    void initProgress() {
        if (this.transferPresenter == null) {
            // Progress messages show or update the dialog, and both success and failure close it.
            this.transferPresenter = new MediaSavePresenter(new MediaSavePresenter.MediaSaveListener() {
                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                }

                @Override
                public void onFail(String message) {
                    dismissProgressDialog();
                }

                @Override
                public void onProgress(String tip) {
                    showProgressDialog(tip);
                }
            });
        }
    }

    void saveToDrive() {
        this.initProgress();
        // Uploads the whole file object, not just its local path; EmailAttachmentActivity replaces
        // this with its own upload.
        this.transferPresenter.saveToCloudDrive(this.cloudFile);

    }

    protected void forward() {
        Bundle bundle = new Bundle();
        // Passes the file object under "file_data" with the cloud-file forward mode to the user
        // picker.
        bundle.putSerializable("file_data", this.cloudFile);
        SelectUserActivity.launch(this, bundle, CommitPresenter.FROM_CLOUD_FILE_FORWARD);
    }

    protected void share() {
        if (sharePresenter == null)
            sharePresenter = new BurnMsgPresenter(null);

        // The message type starts empty and stays empty in all three branches before it is passed
        // to shareFile.
        String filePath = cloudFile.getReplacedLocal_decrypt_uri();
        String msgType = "";
        if (FileExtensionUtils.isImage(filePath)) {
            msgType = "";
        } else if (FileExtensionUtils.isVideo(filePath)) {
            msgType = "";
        }

        sharePresenter.shareFile(this,
                cloudFile.getFile_name(),
                filePath,
                msgType);

    }

    /**
     * Menu hook for the right title button; it shows nothing here, and subclasses such as
     * EmailAttachmentActivity override it.
     */
    void showActionSheet() {

    }

    /**
     * 继承BaseActivity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the file must be read before initView uses its name, the views must exist
        // before the right button and tryShowLocalFile use them, and initEmpty does nothing.
        this.readIntentFile();
        this.initView();
        this.initRightButton();
        this.initEmpty();
        this.tryShowLocalFile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either presenter may never have been created, so each is released only if present.
        if (transferPresenter != null)
            transferPresenter.release();
        if (sharePresenter != null)
            sharePresenter.release();
    }
}
