/*
 * Shows one archived image message in a PhotoView, using the original image when the message is
 * flagged as one and the regular file path otherwise. onInitView adds the layout and calls
 * initCloseButton and setupLongClick. onInitData then picks the path through applyPreviewMode.
 * Both the download hook and onFilePathReady pass a path to isDownloading, which decides whether
 * to load the image scaled down. imagePath holds the path last chosen for display and gates the
 * Save entry of the more menu. Save-only preview mode also removes Forward and Delete from that
 * menu.
 */
package com.nordevan.pellaro.fragment.archive;

import android.text.TextUtils;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.github.chrisbanes.photoview.PhotoView;

import org.apache.commons.lang3.StringUtils;

/**
 * 聊天内容归档预览.图片消息预览fragment
 */

public class ImgArchiveDetailFragment extends BaseArchiveDetailFragment {

    // 图片视图
    private PhotoView photoView;
    // 图片的本地路径
    private String imagePath;

    /**
     * 展示图片信息
     *
     * @param path 图片路径
     */
    private void isDownloading(String path) {
        // Scales the image against a budget of three times the screen in each direction, compared
        // by area. If the size lookup returns null or anything but two values, both dimensions
        // stay 0 and the image loads unscaled.
        int screenW = ScreenUtils.getScreenWidth(photoView.getContext());
        int screenH = ScreenUtils.getScreenHeight(photoView.getContext());

        int[] size = BitmapUtils.getImageSize(path);
        int imgW = 0;
        int imgH = 0;
        if (size != null && size.length == 2) {
            imgW = size[0];
            imgH = size[1];
        }

        if (imgW != 0 && imgH != 0) {
            // Example: a 1080x1920 screen gives 3240x5760 = 18,662,400. An 8000x6000 image
            // (48,000,000) yields a ratio of about 0.389 and loads at 3110x2332. A 4000x3000 image
            // yields about 1.56 and loads as is.
            float ratio = (screenW * 3.0f) * (screenH * 3.0f) / (imgW * imgH);
            LogUtils.log(tag, "showImageView inSampleSize=" + ratio);
            if (ratio < 1.0f) {//图片过大，按比例缩小
                AvatarLoader.loadLocalImageWithSize(photoView, path,
                        (int) (imgW * ratio), (int) (imgH * ratio));
            } else {
                AvatarLoader.loadLocalImage(photoView, path);
            }
        } else {
            AvatarLoader.loadLocalImage(photoView, path);
        }
    }

    /**
     * 根据聊天消息显示图片
     */
    private void applyPreviewMode() {
        LogUtils.log(tag, "initChatMsg");
        if (chatMsg == null) {
            LogUtils.log(tag, "initChatMsg mChatMsg is null");
            return;
        }
        ChatMsg.Body body = chatMsg.getBody();
        if (body == null) {
            LogUtils.log(tag, "initChatMsg body is null");
            return;
        }

        // An original whose file is already on disk is shown at once and marked as original;
        // otherwise control passes to checkFileState.
        if (body.getOrg() == ChatMsg.ORG_YES) {//原图
            String originImgPath = body.getReplacedOriginImagePath();
            if (FileUtils.isFileExists(originImgPath)) {
                imagePath = originImgPath;
                photoView.setIsOriginalImage(true);
                isDownloading(originImgPath);
            } else {
                checkFileState();
            }
        } else {
            String imgPath = body.getReplacedFilePath();
            // An empty regular path returns without showing the image or a failure state, unlike a
            // non-empty path whose file is missing.
            if (TextUtils.isEmpty(imgPath)) {
                LogUtils.log(tag, "initChatMsg imgPath is null");
                return;
            }
            if (FileUtils.isFileExists(imgPath)) {
                imagePath = imgPath;
                isDownloading(imgPath);
            } else {
                LogUtils.log(tag, "initChatMsg local file not exist");
                showLoadFailed();
            }
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        addContentView(R.layout.fragment_archive_img_detail);
        photoView = findView(R.id.archive_detail_img);
        initCloseButton();
        setupLongClick(photoView);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        showMoreMenu();
    }

    @Override
    protected void onFileDownloaded(ChatMsg chatMsg) {
        super.onFileDownloaded(chatMsg);
        ChatMsg.Body body = chatMsg.getBody();
        //刷新预览图
        imagePath = body.getReplacedOriginImagePath();
        LogUtils.log(tag, "downSuccess mImagePath = " + imagePath);
        isDownloading(imagePath);
    }

    @Override
    protected void onFilePathReady(String imgPath){
        super.onFilePathReady(imgPath);
        // Only displays the given path; imagePath is left unchanged.
        isDownloading(imgPath);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        applyPreviewMode();
    }

    @Override
    protected void showMoreMenu() {
        super.showMoreMenu();
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).build();
        // Save is listed only if imagePath was set before the menu is built, that is, when a local
        // file was found or onFileDownloaded ran first.
        if(!previewMode.isMore_only_show_save()) {
            addForwardItem(dialog);
        }
        if (!StringUtils.isEmpty(imagePath)) {
            addSaveItem(dialog);
        }
        addSaveToDriveItem(dialog);
        if(!previewMode.isMore_only_show_save()) {
            addDeleteItem(dialog);
        }
        dialog.setCancelTextColor(getResources().getColor(R.color.text_blue));
        dialog.show();
    }

    @Override
    protected void onFileDownloadFailed() {
        super.onFileDownloadFailed();
        showLoadFailed();
    }
}
