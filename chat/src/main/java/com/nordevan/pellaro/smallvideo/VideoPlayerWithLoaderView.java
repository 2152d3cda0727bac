/*
 * Shows one chat message's small video in a gallery page, downloading and decrypting it through
 * DownloadManager when no local file exists. loadMedia is the central path. If the file exists, it
 * plays the file or shows the preview, depending on the auto-play flags. If not, it shows the
 * preview, restores the progress pie from the stored download status, wires the pie's listeners
 * and starts a download. Download callbacks write progress and status into the message body and
 * redraw the pie. On successful decryption the file path is stored, loadMedia runs again to play
 * the file, and the message is saved and announced with ChatMsgUpdateEvent. The message body is
 * shared, mutable state read by the click handler and written by the callbacks, so setData must
 * come first.
 */
package com.nordevan.pellaro.smallvideo;

import retrofit2.Call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.event.ChatMsgUpdateEvent;
import com.nordevan.pellaro.event.VideoPlayEvent;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.impl.ChatMsgDao;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.filedownloader.DownLoadStatus;
import com.nordevan.pellaro.filedownloader.DownloadManager;
import com.nordevan.pellaro.filedownloader.DownloadProgressListener;
import com.nordevan.pellaro.filedownloader.ProgressData;
import com.nordevan.pellaro.storage.CachePathHelper;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.Viewpager.ViewPagerGallery;
import com.nordevan.pellaro.view.progress.ProgressPieView;
import com.nordevan.pellaro.view.smallvideo.VideoPlayerView;
import com.nordevan.pellaro.view.touchgallery.TouchGalleryItem;
import com.ypy.eventbus.EventBus;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * 视频播放View
 * 可设置切换是否自动播放
 *
 */
public class VideoPlayerWithLoaderView extends VideoPlayerView implements TouchGalleryItem {

    /**
     * The view, the download listener and the click handler all mutate this message's body in
     * place.
     */
    private ChatMsg chatMsg;
    /**
     * Only written in the code shown, never read.
     */
    private boolean stopped = false;//是否已停止
    /**
     * Only ever cancelled and cleared, by resumeCurrentVideo when it is non-null.
     */
    private Call currentTask;

    /**
     * 是否自动播放，false 时本地文件存在也只显示预览图
     */
    private boolean autoPlay = true;
    //长按和关闭按钮回调
    private ViewPagerGallery.GalleryViewListener galleryViewListener;
    /**
     * Built once per view and reused for every later download, so its tag keeps the message id
     * from the first download.
     */
    private DownloadProgressListener downloadListener;

    public VideoPlayerWithLoaderView(Context context) {
        super(context);
    }

    public VideoPlayerWithLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerWithLoaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // download progress stuff
    private int percentOf(long progress, long total, int range) {
        // Multiplies before dividing so integer math keeps precision; for example, 450 of 1000
        // bytes with range 90 gives 40500/1000, which is 40. Callers must guard against a zero
        // total.
        return (int) (progress * range / total);
    }

    private void initSmallVideoDownLoadStatus(ChatMsg chatMsg) {
        if (chatMsg == null) {
            LogUtils.debug("VideoPlayerWithLoaderView", "initSmallVideoDownLoadStatus 参数为空");
            return;
        }

        ChatMsg.Body msgBody = chatMsg.getBody();
        if (msgBody == null) {
            LogUtils.debug("VideoPlayerWithLoaderView", "initSmallVideoDownLoadStatus body为空");
            return;
        }

        DownLoadStatus downLoadStatus = msgBody.getDownLoadStatus();
        ProgressData progressData = msgBody.getProgressData();
        // The pie is reset to zero and shown with the download icon before the status is checked,
        // and it stays that way when the status or progress data is missing.
        showProgress(null, loadingPie, true);
        loadingPie.setVisibility(VISIBLE);
        loadingPie.setBackground(VanishApplication.getAppContext().getResources().getDrawable(R.drawable.icon_download));

        if (downLoadStatus == null || progressData == null) {
            return;
        } else if (DownLoadStatus.INIT == downLoadStatus) {
            //视频下载初始状态
            loadingPie.setBackground(VanishApplication.getAppContext().getResources().getDrawable(R.drawable.bg_progress));
        } else if (DownLoadStatus.ON_PROGRESS == downLoadStatus) {
            loadingPie.setBackground(VanishApplication.getAppContext().getResources().getDrawable(R.drawable.bg_progress));
            //视频正在下载中
            showProgress(progressData, loadingPie, true);
            // A stored ON_PROGRESS status calls initDownload again with the shared listener, so
            // the pie follows the running download.
            initDownload(this.chatMsg, msgBody.getContent(), chatMsg.getKey());
        } else if (DownLoadStatus.DOWNLOAD_SUCCESS == downLoadStatus) {
            //视频下载成功
        } else if (DownLoadStatus.PAUSE == downLoadStatus) {
            //视频下载暂停
            showProgress(progressData, loadingPie, true);
            loadingPie.setBackground(VanishApplication.getAppContext().getResources().getDrawable(R.drawable.bg_progress));
            // A paused download shows its saved progress with the pause icon over it.
            loadingPie.setImageResource(R.drawable.icon_load_pause);
        } else if (DownLoadStatus.COMPLETE_ERROR == downLoadStatus) {
            //文件下载失败
            showProgress(null, loadingPie, true);
            loadingPie.setBackground(VanishApplication.getAppContext().getResources().getDrawable(R.drawable.icon_download_fail));
        } else if (DownLoadStatus.DECRYPTING == downLoadStatus) {
            //文件解密中
        } else if (DownLoadStatus.DECRYPT_SUCCESS == downLoadStatus) {
            //文件解密成功
            loadingPie.setBackground(VanishApplication.getAppContext().getResources().getDrawable(R.drawable.icon_play));
        } else if (DownLoadStatus.DECRYPT_FAILED == downLoadStatus) {
            //文件解密失败状态
        }
    }

    /**
     * Reuses the local path saved in the progress data. Only when none is saved does it build a
     * path from the small-video directory and the remote URL, store it on the message and post an
     * update event.
     */
    private void initDownload(final ChatMsg chatMsg, final String remoteUrl, final String encryptKey) {
        //远程小视频地址和本地保存路径
        ProgressData progressData = chatMsg.getBody().getProgressData();
        if (progressData == null) {
            // A fresh ProgressData is only kept if a new path is built below; otherwise it serves
            // just to read an empty path.
            progressData = new ProgressData();
        }
        String downloadPath = progressData.getLocalPath();
        if (StringUtils.isEmpty(downloadPath)) {
            LogUtils.debug("VideoPlayerWithLoaderView", "initDownload getNewLocalPath");
            downloadPath = CachePathHelper.buildFilePath(FileUtils.getSmallVideoDir(), remoteUrl, 0);
            progressData.setUrl(remoteUrl);
            progressData.setLocalPath(downloadPath);
            this.chatMsg.getBody().setProgressData(progressData);
            EventBus.getDefault().post(new ChatMsgUpdateEvent(ChatMsg.getRemoteCode(this.chatMsg), 2, this.chatMsg));
        }
        if (downloadListener == null) {//下载监听只创建一次
            downloadListener = new DownloadProgressListener("VideoPlayerWithLoaderView" + chatMsg.getId()) {
                @Override
                public void onProgress(ProgressData progressData, final DownLoadStatus downLoadStatus) {
                    LogUtils.debug("VideoPlayerWithLoaderView", "downloadSmallFile onProgress status = " + downLoadStatus);
                    // Each callback copies progress and status onto the current message first, so
                    // the click handler and later loadMedia calls see the latest state.
                    VideoPlayerWithLoaderView.this.chatMsg.getBody().setProgressData(progressData);
                    VideoPlayerWithLoaderView.this.chatMsg.getBody().setDownLoadStatus(downLoadStatus);
                    if (DownLoadStatus.ON_PROGRESS == downLoadStatus) {
                        //正在下载文件
                        loadingPie.setBackground(VanishApplication.getAppContext().getResources().getDrawable(R.drawable.bg_progress));
                        showProgressImmediate(progressData, loadingPie, true);
                    } else if (DownLoadStatus.PAUSE == downLoadStatus) {
                        //文件下载暂停
                        showProgressImmediate(progressData, loadingPie, true);
                        // A pause keeps the drawn progress and overlays the pause icon; a click on
                        // the pie resumes it.
                        loadingPie.setImageResource(R.drawable.icon_load_pause);
                    } else if (DownLoadStatus.COMPLETE_ERROR == downLoadStatus) {
                        //文件下载失败状态
                        loadingPie.setProgress(0);
                        // On failure the pie drops to zero and shows the failure icon; the click
                        // handler then cancels and restarts.
                        loadingPie.setBackground(VanishApplication.getAppContext().getResources().getDrawable(R.drawable.icon_download_fail));
                    } else if (DownLoadStatus.DECRYPTING == downLoadStatus) {
                        //文件解密中
                    } else if (DownLoadStatus.DECRYPT_SUCCESS == downLoadStatus) {
                        //文件解密成功
                        showProgressImmediate(progressData, loadingPie, false);
                        //记录本地路径，加载视频并更新数据库
                        String localFilePath = progressData.getLocalPath();
                        // After decryption the pie is drawn on the full 0–100 scale, because
                        // isEncrypt is false. The path is stored so getReplacedFilePath can find
                        // the file, toggleBottomBar runs loadMedia(false) to play it if auto-play
                        // is on, and the message is persisted.
                        LogUtils.debug("VideoPlayerWithLoaderView", "downloadSmallFile onProgress localFilePath = " + localFilePath);
                        ChatMsg currentMsg = VideoPlayerWithLoaderView.this.chatMsg;
                        currentMsg.getBody().setFilePath(localFilePath);
                        toggleBottomBar();
                        saveChatMsgToDb(currentMsg, ChatMsg.isTroopMsg(currentMsg));
                    } else if (DownLoadStatus.DECRYPT_FAILED == downLoadStatus) {
                        //文件解密失败状态
                    }
                }
            };
        }
        // Each call hands the same listener to the manager, and the type comes from the message's
        // content field.
        DownloadManager.getInstance().download(remoteUrl, encryptKey, downloadPath,
                ChatMsg.getKType(chatMsg, "content"), downloadListener);
    }

    /**
     * A manual load hides the progress bar and the center play button first; every call shown
     * passes false.
     */
    private void downloadVideo(ChatMsg chatMsg, boolean isManualLoad) {
        if (chatMsg == null) {
            LogUtils.error("VideoPlayerWithLoaderView", "downloadVideo:chatMsg is null>error!");
            return;
        }
        final String remoteUrl = chatMsg.getBody().getContent();
        final String encryptKey = chatMsg.getKey();
        if (isManualLoad) {
            setProgressBarVisible(false);
            setCenterPlayVisible(false);
        }
        //开始下载的整个流程
        notifyVideoStart();
        loadingPie.setBackground(VanishApplication.getAppContext().getResources().getDrawable(R.drawable.bg_progress));
        // The URL and key come from the argument, but initDownload is given the view's own
        // message, whose body receives the progress data.
        initDownload(this.chatMsg, remoteUrl, encryptKey);
    }

    private void showProgress(final ProgressData progressData, final ProgressPieView progressPieView, final boolean isEncrypt) {
        applyProgress(progressData, progressPieView, isEncrypt, true);
    }

    private void showProgressImmediate(final ProgressData progressData, final ProgressPieView progressPieView, final boolean isEncrypt) {
        applyProgress(progressData, progressPieView, isEncrypt, false);
    }

    private void applyProgress(final ProgressData progressData, final ProgressPieView progressPieView, final boolean isEncrypt, final boolean withAnimate) {
        if (progressPieView == null) {
            LogUtils.error("VideoPlayerWithLoaderView", "setProgress progressPieView  ->error");
            return;
        }
        if (progressData == null) {
            LogUtils.error("VideoPlayerWithLoaderView", "setProgress progressData  ->error");
            progressPieView.setProgress(0);
            return;
        }
        final long totalByte = progressData.getmTotalByteLen();
        final long finishedByteLen = progressData.getmFinishedByteLen();
        LogUtils.debug("VideoPlayerWithLoaderView", "setProgress totalByte = " + totalByte + " finishedByteLen = " + finishedByteLen);
        // Encrypted downloads scale to 90 instead of 100, so 500 of 1000 bytes shows 45 encrypted
        // and 50 otherwise. Only the decrypt-success callback passes false, which lets the pie
        // reach 100. A zero total shows 0.
        int progress = totalByte == 0 ? 0 : percentOf(finishedByteLen, totalByte, isEncrypt ? 90 : 100);
        LogUtils.debug("VideoPlayerWithLoaderView", "setProgress progress = " + progress);
        // Animation runs only when withAnimate is false and progress is positive. So
        // showProgressImmediate animates, while showProgress and zero values jump directly.
        if (progress > 0 && !withAnimate) {
            progressPieView.animateProgressTo(progress);
        } else {
            progressPieView.setProgress(progress);
        }
    }

    /**
     * 注册进度完成和点击监听
     */
    private void initSmallVideoProgressListener(final ChatMsg chatMsg) {
        if (chatMsg == null) {
            LogUtils.debug("VideoPlayerWithLoaderView", "initSmallVideoProgressListener 参数为空");
            return;
        }

        final ChatMsg.Body chatBody = chatMsg.getBody();
        if (chatBody == null) {
            LogUtils.debug("VideoPlayerWithLoaderView", "initSmallVideoProgressListener body为空");
            return;
        }
        final String remoteUrl = chatBody.getContent();

        // When the pie reaches its end, it completes and switches to the play icon.
        loadingPie.setOnProgressListener(new ProgressPieView.OnProgressListener() {
            @Override
            public void onProgressChanged(int cur, int max) {

            }

            @Override
            public void onFinish() {
                loadingPie.complete();
                //进度完成后显示播放图标
                loadingPie.setBackground(VanishApplication.getAppContext().getResources().getDrawable(R.drawable.icon_play));
            }
        });

        loadingPie.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read from the captured body at click time, and the download
                // listener keeps it current. Each branch records a code from 0 to 4 in
                // smallVideoPreStatus, and an update event is posted after every branch, including
                // those that do nothing.
                DownLoadStatus downLoadStatus = chatBody.getDownLoadStatus();
                if (downLoadStatus == null) {
                    //视频下载初始状态
                    loadingPie.setBackground(VanishApplication.getAppContext().getResources().getDrawable(R.drawable.bg_progress));
                    downloadVideo(chatMsg, false);
                    VideoPlayerWithLoaderView.this.chatMsg.getBody().setSmallVideoPreStatus(1);
                } else if (downLoadStatus == DownLoadStatus.ON_PROGRESS) {
                    //视频正在下载中，点击暂停
                    loadingPie.pause();
                    // Pausing goes both to the pie animation and to the manager, keyed by the
                    // remote URL.
                    DownloadManager.getInstance().pause(remoteUrl);
                    VideoPlayerWithLoaderView.this.chatMsg.getBody().setSmallVideoPreStatus(2);
                } else if (downLoadStatus == DownLoadStatus.PAUSE) {
                    //视频下载暂停，点击继续
                    loadingPie.resume();
                    loadingPie.setImageDrawable(null);
                    DownloadManager.getInstance().resume(remoteUrl);
                    VideoPlayerWithLoaderView.this.chatMsg.getBody().setSmallVideoPreStatus(3);
                } else if (downLoadStatus == DownLoadStatus.COMPLETE_ERROR) {
                    //文件下载失败状态
                    DownloadManager.getInstance().cancel(remoteUrl);
                    // A failed download is cancelled before a new one starts for the same URL.
                    downloadVideo(chatMsg, false);
                    VideoPlayerWithLoaderView.this.chatMsg.getBody().setSmallVideoPreStatus(4);
                } else if (downLoadStatus == DownLoadStatus.DECRYPTING) {
                    //文件解密中
                } else if (downLoadStatus == DownLoadStatus.DECRYPT_SUCCESS) {
                    //文件解密成功
                    VideoPlayerWithLoaderView.this.chatMsg.getBody().setSmallVideoPreStatus(0);
                    // A click after successful decryption loads the media, which plays it when
                    // auto-play is on.
                    toggleBottomBar();
                } else if (downLoadStatus == DownLoadStatus.DECRYPT_FAILED) {
                    //文件解密失败状态
                }
                //更新数据库
                EventBus.getDefault().post(new ChatMsgUpdateEvent(ChatMsg.getRemoteCode(VideoPlayerWithLoaderView.this.chatMsg), 2, VideoPlayerWithLoaderView.this.chatMsg));
            }
        });
    }


    /**
     * 保存下载完毕的小视频数据到数据库
     */
    private void saveChatMsgToDb(final ChatMsg chatMsg, final boolean isTroopMsg) {
        LogUtils.debug("VideoPlayerWithLoaderView", "dbUpdateImageChatMsg");
        if (chatMsg == null) {
            LogUtils.debug("VideoPlayerWithLoaderView", "dbUpdateImageChatMsg chatMsg 为空");
            return;
        }
        // The database write runs in the background, while the update event below is posted at
        // once without waiting for it.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DatabaseManager.getDao(ChatMsgDao.class)
                        .updateChatMsg(isTroopMsg, ChatMsg.getRemoteCode(chatMsg), chatMsg);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
        EventBus.getDefault().post(new ChatMsgUpdateEvent(ChatMsg.getRemoteCode(chatMsg), 2, chatMsg));
    }

    private void playWithNotify(String filePath) {
        prepareVideo(filePath);
        // A VideoPlayEvent is announced for every local playback started here.
        EventBus.getDefault().post(new VideoPlayEvent(chatMsg));
    }

    /**
     * 长按
     */
    @Override
    public void onLongPress() {
        if (galleryViewListener != null) {
            galleryViewListener.onLongPress(chatMsg);
        }
    }

    /**
     * ViewPagerGallery每次下划至该item时被调用
     */
    boolean isPlayed;
    @Override
    public void onViewPagerSelectCurrentItem(int currentItem, int position) {
        LogUtils.debug("VideoPlayerWithLoaderView", "onViewPagerSelectCurrentItem:onViewPagerSelectCurrentItem!");
        if (chatMsg == null) {
            LogUtils.error("VideoPlayerWithLoaderView", "onViewPagerSelectCurrentItem:mCurrentChatMsg is null>error!");
            return;
        }

        // Unlike the channel view, this check ignores autoPlay; the first selection calls
        // loadMedia(false), which then consults autoPlay.
        if (currentItem == position && !isPlayed) {
            isPlayed = true;
            toggleBottomBar();
        } else {
            showPreview(chatMsg.getBody().getReplacedFilePath(), chatMsg.getBody().getLocalPreviewImageUrl());
        }
    }

    /**
     * The image path is ignored, and loading forces playback when the local file exists.
     */
    @Override
    protected void startPlayback(String imagePath) {
        //默认自动播放
        loadMedia(true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            // A long press still pending when the page is hidden is cancelled so it cannot fire
            // afterwards.
            handler.removeCallbacks(longPressRunnable);
        }
    }

    /**
     * 关闭按钮点击
     */
    @Override
    public void onCloseClick() {
        if (galleryViewListener != null) {
            galleryViewListener.onCloseClick(chatMsg);
        }
    }

    /**
     * Requires setData first, because the body is read without a null check.
     */
    public void loadMedia(boolean mIsAutoPlay) {
        String uri = chatMsg.getBody().getReplacedFilePath();
        boolean exists = FileUtils.isFileExists(uri);
        if (exists) {
            loadingPie.setVisibility(GONE);
            // Either the stored flag or the argument is enough to start playback.
            if (autoPlay || mIsAutoPlay) {
                playWithNotify(uri);
            } else {
                showPreview(chatMsg.getBody().getReplacedFilePath(),
                        chatMsg.getBody().getLocalPreviewImageUrl());
            }
        } else {
            //文件不存在，显示预览图和下载进度标志
            showPreview(chatMsg.getBody().getReplacedFilePath(),
                    chatMsg.getBody().getLocalPreviewImageUrl());
            // The pie handles download and playback here, so the center play button is hidden.
            setCenterPlayVisible(false);
            //检查当前的下载状态，如果时正在下载，则接着下载
            initSmallVideoDownLoadStatus(chatMsg);
            // Status restoration runs before the listeners are set, and reloadPreview always
            // starts a download afterwards, even when the status was ON_PROGRESS.
            initSmallVideoProgressListener(chatMsg);
            //开始下载
            reloadPreview();
        }
    }

    /*
     * 若正在播放，点击暂停
     * 否则取消当前任务并显示预览图
     */
    @Override
    public void onPlayButtonClick() {
        if (isPlaying()) {
            // A click while playing pauses. Otherwise any pending task is cancelled and the
            // preview is shown.
            pauseVideo();
        } else {
            resumeCurrentVideo();
            showPreview(chatMsg.getBody().getReplacedFilePath(), chatMsg.getBody().getLocalPreviewImageUrl());
        }
    }

    @Override
    public void onPlayCompleted() {

    }

    @Override
    public boolean onScrollToNext() {
        if (isPlaying()) {
            pausePlayback();
        } else {
            resumeCurrentVideo();
        }
        // Always returns true, whether it paused or cancelled.
        return true;
    }

    @Override
    public boolean updateTopOperateBar() {
        if (isPlaying()) {
            pauseVideo();
        } else {
            resumeCurrentVideo();
        }
        return true;
    }

    /**
     * 开始下载并更新下载状态
     */
    private void reloadPreview() {
        // Does the same as the null-status branch of the pie click: it starts the download,
        // records code 1 and posts an update.
        loadingPie.setBackground(VanishApplication.getAppContext().getResources().getDrawable(R.drawable.bg_progress));
        downloadVideo(chatMsg, false);
        chatMsg.getBody().setSmallVideoPreStatus(1);
        EventBus.getDefault().post(new ChatMsgUpdateEvent(ChatMsg.getRemoteCode(chatMsg), 2, chatMsg));
    }

    /**
     * 按自动播放设置加载视频
     */
    public void toggleBottomBar() {
        // Passes false, so playback depends only on the stored autoPlay flag.
        loadMedia(false);
    }

    public void resumeCurrentVideo() {
        // Does nothing unless a task is pending; the progress bar is hidden only in that case.
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
            setProgressBarVisible(false);
            stopped = true;
        }
    }

    public void setData(ChatMsg chatMsg) {
        this.chatMsg = chatMsg;
    }

    public void setGalleryViewListener(ViewPagerGallery.GalleryViewListener listener) {
        galleryViewListener = listener;
    }

    public void setmIsAutoPlay(boolean mIsAutoPlay) {
        this.autoPlay = mIsAutoPlay;
    }

    /**
     * Reset this to false so the next selection of the current page loads the media again.
     */
    public void setmIsPlayed(boolean isPlayed) {
        this.isPlayed = isPlayed;
    }
}
