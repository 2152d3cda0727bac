/*
 * Previews an archived file message. Images show in a zoomable PhotoView, videos in a
 * VideoPlayerView, and other files as a type icon with an open prompt. onInitView adds the file
 * layout; onInitData then shows the file at once if its local path exists, or hands off to the
 * base checkFileState. A finished download comes back through onFileDownloaded, and a failed one
 * shows the load-failed layout. The image and video views live in ViewStubs that are inflated on
 * first use.
 */
package com.nordevan.pellaro.fragment.archive;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.FileExtensionUtils;
import com.nordevan.pellaro.utils.FileIconUtils;
import com.nordevan.pellaro.utils.FileOpenUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.smallvideo.VideoPlayerView;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class FileArchiveDetailFragment extends BaseArchiveDetailFragment {

    /**
     * Bound in onInitView. photoView and videoPlayerView stay null until their ViewStub is
     * inflated.
     */
    ImageView fileTypeIcon;
    TextView notSupportedText;
    TextView openFileText;
    PhotoView photoView;
    VideoPlayerView videoPlayerView;

    private void setFileIconVisible(boolean visible){
        if(visible){
            fileTypeIcon.setVisibility(View.VISIBLE);
            String filename = chatMsg.getBody().getFname();
            // The icon is picked from the file name, not from the local path.
            int resId = FileIconUtils.getFileIcon(filename);
            AvatarLoader.loadImageRes(fileTypeIcon, resId);
        }else{
            fileTypeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 显示图像
     *
     * @param filePath 文件路径
     */
    private void displayImage(final String filePath) {
        //矫正参考宽高
        final int screenWidth = ScreenUtils.getScreenWidth(photoView.getContext());
        final int screenHeight = ScreenUtils.getScreenHeight(photoView.getContext());
        int[] size = BitmapUtils.getImageSize(filePath);
        int imageWidth = 0;
        int imageHeight = 0;
        // If the size cannot be read, both dimensions stay 0, the ratio stays 1 and the image
        // loads with no target size.
        if (size != null && size.length == 2) {
            imageWidth = size[0];
            imageHeight = size[1];
        }
        float inSampleSize = 1f;
        if (imageWidth != 0 && imageHeight != 0){
            // Nine times the screen area divided by the image's pixel count. On a 1080×1920
            // screen, 3240×5760 = 18662400; an 8000×6000 image has 48000000 pixels, giving 0.3888.
            inSampleSize = screenWidth * 3f * (screenHeight * 3f) / (float) (imageWidth * imageHeight);
            LogUtils.d(tag, "showImageView inSampleSize=" + inSampleSize);
        }
        if (inSampleSize < 1) {
            // Only images larger than the reference area are scaled down. In the example both
            // sides are multiplied by 0.3888 and truncated, giving 3110×2332.
            AvatarLoader.loadImage(photoView, filePath, (int) (imageWidth * inSampleSize), (int) (imageHeight * inSampleSize));
        } else {
            AvatarLoader.loadImage(photoView, filePath);
        }
    }

    /**
     * 填充预览数据 根据文件路径判断 -> 加载图片or打开文件提示窗
     */
    private void initChatMsg(){
        LogUtils.d(tag, "initChatMsg");
        if (chatMsg == null) {
            LogUtils.d(tag, "initChatMsg mChatMsg is null");
            return;
        }
        ChatMsg.Body body = chatMsg.getBody();
        if (body == null) {
            LogUtils.d(tag, "initChatMsg body is null");
            return;
        }
        String filename = body.getFname();
        if (!StringUtils.isEmpty(filename)) {
            setMidText(filename);
        } else {
            LogUtils.d(tag, "initChatMsg filename 为空");
        }
        String filePath = body.getReplacedFilePath();
        // With no path, or a path that no longer exists, checkFileState decides whether to wait,
        // show a failure or cancel.
        if (!StringUtils.isEmpty(filePath) && FileUtils.exists(filePath)) {
            //显示文件
            showFileByType(filePath);
        }else{
            checkFileState();
        }
    }

    /**
     * 显示 打开文件提示窗
     */
    private void showOpenFileButton() {
        notSupportedText.setVisibility(View.VISIBLE);
        openFileText.setVisibility(View.VISIBLE);
        openFileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile();
            }
        });
    }

    private void openFile() {
        // Reads the path at click time. If the file has been removed since it was shown, nothing
        // happens.
        String path = chatMsg.getBody().getReplacedFilePath();
        File file = new File(path);
        if (file.exists()) {
            FileOpenUtils.openFile(getActivity(), file, chatMsg.getBody().getFname());
        }
    }

    /**
     * 显示图片
     */
    private void showImage() {
        inflateImageView();
        LogUtils.d(tag, "showImage:mChatMsg.getBody().getReplacedFilePath()=" + chatMsg.getBody().getReplacedFilePath());
        String path;
        // For originals, both the view flag and the path switch to the original image.
        // showFileByType chose this branch from the extension of the normal path.
        if (chatMsg.getBody().getOrg() == ChatMsg.ORG_YES) {
            photoView.setIsOriginalImage(true);
            path = chatMsg.getBody().getReplacedOriginImagePath();
        } else {
            photoView.setIsOriginalImage(false);
            path = chatMsg.getBody().getReplacedFilePath();
        }

        displayImage(path);
    }

    /**
     * 显示视频
     */
    private void showMovie() {
        inflateMov();
        String filePath = chatMsg.getBody().getReplacedFilePath();
        LogUtils.d(tag, "showMov  filePath = " + filePath);
        videoPlayerView.prepareVideo(filePath);
    }

    private void inflateMov() {
        // Returning early keeps a second call from inflating the stub again; after the first
        // inflate, the stub is no longer in the tree.
        if (videoPlayerView != null) {
            LogUtils.d(tag, "inflateMov: inflateMov is inited !");
            return;
        }
        ViewStub vsMov = findView(R.id.view_stub_cloud_mov_file);
        if (vsMov != null) {
            vsMov.inflate();
        }
        videoPlayerView = findView(R.id.id_vp_video_play_with_loader);
    }

    private void inflateImageView() {
        if (photoView != null) {
            LogUtils.d(tag, "inflateImageView:mTouchImageView is inited!");
            return;
        }
        ViewStub vsImg = findView(R.id.view_stub_img_file);
        if (vsImg != null) {
            vsImg.inflate();
        }
        photoView = findView(R.id.id_tv_cloud_img);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Only the base file layout is added here; image and video views come later from their
        // stubs.
        addContentView(R.layout.fragment_archive_file_detail);
        fileTypeIcon = findView(R.id.id_iv_file_type);
        notSupportedText = findView(R.id.id_tv_show_file_not_support);
        openFileText = findView(R.id.id_tv_show_file_open);
        initCloseButton();
    }

    @Override
    protected void onFileDownloaded(ChatMsg chatMsg) {
        super.onFileDownloaded(chatMsg);
        // The event's message replaces the field, so openFile, the menu actions and showImage all
        // read its paths from now on.
        this.chatMsg = chatMsg;
        showFileByType(chatMsg.getBody().getReplacedFilePath());
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        initChatMsg();
    }

    @Override
    protected void showMoreMenu() {
        super.showMoreMenu();
        // Unlike the audio screen, the file menu adds both save items between forward and delete.
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).build();
        addForwardItem(dialog);
        addSaveItem(dialog);
        addSaveToDriveItem(dialog);
        addDeleteItem(dialog);
        dialog.setCancelTextColor(getResources().getColor(R.color.text_blue));
        dialog.show();
    }

    void showFileByType(String path){
        // Chooses the viewer from the path's extension: images first, then videos, and anything
        // else gets the type icon and open prompt.
        if(FileExtensionUtils.isImage(path)){
            //隐藏文件类型icon
            setFileIconVisible(false);
            //显示图片
            showImage();
        }else if(FileExtensionUtils.isVideo(path)){
            //隐藏文件类型icon
            setFileIconVisible(false);
            //显示视频
            showMovie();
        }else{
            //显示文件类型icon
            setFileIconVisible(true);
            //打开文件按钮
            showOpenFileButton();
        }
    }

    @Override
    protected void onFileDownloadFailed() {
        super.onFileDownloadFailed();
        // A failed download swaps the whole content for the failure layout, with the close button
        // set up again.
        showLoadFailed();
    }
}
