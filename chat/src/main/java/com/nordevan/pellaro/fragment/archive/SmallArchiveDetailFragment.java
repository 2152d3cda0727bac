/*
 * Previews an archived small-video message with a VideoPlayerWithLoaderView. onInitView adds the
 * layout and assigns videoPlayer through applyPreviewMode. onInitData then runs getDownloadingMap,
 * which checks whether the video file exists. If it is missing, the player shows a preview image
 * and control passes to checkFileState; if it exists, filePath is recorded and getSaveActionTitle
 * configures playback. onFileDownloaded repeats that configuration with the downloaded path, and
 * filePath gates the Save entry in the more menu.
 */
package com.nordevan.pellaro.fragment.archive;

import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.smallvideo.VideoPlayerWithLoaderView;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * 聊天内容归档预览.小视频消息预览fragment
 */

public class SmallArchiveDetailFragment extends BaseArchiveDetailFragment {

    // 小视频播放器
    private VideoPlayerWithLoaderView videoPlayer;
    // 文件路径
    private String filePath;

    /**
     * 设置播放数据并初始化播放器
     *
     * @param chatMsg 聊天内容
     */
    private void getSaveActionTitle(ChatMsg chatMsg) {
        // Playback is set up without auto-play, and the same steps run whether the file was found
        // at start or arrived through onFileDownloaded.
        videoPlayer.setData(chatMsg);
        videoPlayer.setmIsAutoPlay(false);
        videoPlayer.toggleBottomBar();
    }

    /**
     * 初始化视频播放视图
     */
    private void applyPreviewMode() {
        // videoPlayer is assigned only here, so getDownloadingMap relies on this having run before
        // it.
        addContentView(R.layout.fragment_small_video_archive_detail);
        videoPlayer = findView(R.id.id_vp_video_play_with_loader);
        videoPlayer.setCanShowTopOperateBar(false);
        initCloseButton();
        setupLongClick(videoPlayer);
    }

    /**
     * 初始化文件显示View
     */
    private void getDownloadingMap() {
        if (chatMsg == null) {
            LogUtils.log(tag, "initChatMsg mChatMsg is null");
            return;
        }
        ChatMsg.Body body = chatMsg.getBody();
        if (body == null) {
            LogUtils.log(tag, "initChatMsg body is null");
            return;
        }
        String path = body.getReplacedFilePath();
        //文件不存在
        if (!FileUtils.isFileExists(path)) {
            // Without the file, the player gets the path plus the local preview image, and the
            // center play control is hidden.
            videoPlayer.showPreview(path, body.getLocalPreviewImageUrl());
            videoPlayer.setCenterPlayVisible(false);
            checkFileState();
        } else {
            filePath = path;
            getSaveActionTitle(chatMsg);
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        applyPreviewMode();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        showMoreMenu();
    }

    @Override
    protected void onFileDownloaded(ChatMsg chatMsg) {
        super.onFileDownloaded(chatMsg);
        // Updating filePath here lets a menu built afterwards include Save.
        filePath = chatMsg.getBody().getReplacedFilePath();
        getSaveActionTitle(chatMsg);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        getDownloadingMap();
    }

    @Override
    protected void showMoreMenu() {
        super.showMoreMenu();
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).build();
        if(!previewMode.isMore_only_show_save()) {
            addForwardItem(dialog);
        }
        // Save appears only when filePath is set, that is, when the file was found or
        // onFileDownloaded ran before the menu was built. Save-only preview mode hides Forward and
        // Delete.
        if (!StringUtils.isEmpty(filePath)) {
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
