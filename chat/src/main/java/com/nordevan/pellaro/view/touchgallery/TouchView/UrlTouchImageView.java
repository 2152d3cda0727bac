/*
 * Shows one chat image message as a page of a swipeable gallery, with download progress, an
 * optional "see original" button and a top bar with close and more actions. The constructor's init
 * pass parses the ChatMsg into a URL, local paths and gif and original flags. It then builds the
 * content view and either downloads the image through DownloadManager with a pie progress view or
 * waits to show the local file. Download callbacks write paths and status back into the message
 * body, persist it on a background executor and post a ChatMsgUpdateEvent. The image itself is
 * only made visible and loaded by refreshImage, which runs on page selection or after a successful
 * download. Clicks are forwarded to an optional GalleryViewListener.
 */
package com.nordevan.pellaro.view.touchgallery.TouchView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.impl.ChatMsgDao;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.event.ChatMsgUpdateEvent;
import com.nordevan.pellaro.filedownloader.DownLoadStatus;
import com.nordevan.pellaro.filedownloader.DownloadManager;
import com.nordevan.pellaro.filedownloader.DownloadProgressListener;
import com.nordevan.pellaro.filedownloader.ProgressData;
import com.nordevan.pellaro.filedownloader.ProgressListener;
import com.nordevan.pellaro.helper.CachePathHelper;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.view.Viewpager.ViewPagerGallery;
import com.nordevan.pellaro.view.progress.ProgressPieView;
import com.nordevan.pellaro.view.touchgallery.TouchGalleryItem;
import com.github.chrisbanes.photoview.PhotoView;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 图库里 网络下载图片 自定义View
 */
public class UrlTouchImageView extends RelativeLayout implements TouchGalleryItem {
    /**
     * tag
     */
    private static final String TAG = "UrlTouchImageView";
    /**
     * context
     */
    private Context context;
    /**
     * 大控件 显示gif或者大图片
     */
    private ImageView contentImageView;
    /**
     * 顶部的view,包含关闭按钮
     */
    private LinearLayout topBarLayout;
    /**
     * 关闭按钮
     */
    private ImageView closeImageView;
    /**
     * 操作图标
     */
    private ImageView operatingImageView;
    /**
     * 下载进度条
     */
    private ProgressBar progressBar;
    /**
     * 大加载进度条
     */
    private ProgressPieView largeProgressView;
    /**
     * 查看原图按钮
     */
    private Button originButton;
    /**
     * 消息体
     */
    private ChatMsg chatMsg;
    /**
     * 消息体key
     */
    private String messageKey;
    /**
     * 消息类型
     */
    private String messageType;
    /**
     * url
     */
    private String imageUrl;
    /**
     * 本地路径
     */
    private String replacedFilePath;
    /**
     * 原图本地路径
     */
    private String replacedOriginPath;
    /**
     * 是否是gif
     */
    private boolean isGif = false;
    /**
     * 是否是原图
     */
    private boolean isOriginal;
    /**
     * 文件下载监听器
     */
    private DownloadProgressListener downloadListener;

    /**
     * Receives close, more and item clicks; every use is null-checked, so the view works with no
     * listener set.
     */
    private ViewPagerGallery.GalleryViewListener galleryListener;

    /**
     * Weak so the decoded GifDrawable can be reclaimed once the view no longer holds it;
     * displayImageFile decodes again when the reference is cleared.
     */
    private WeakReference<GifDrawable> gifWeakRef;

    /**
     * Path the held GifDrawable was decoded from; displayImageFile compares it with the requested
     * path to decide between reusing and decoding.
     */
    private String gifFilePath;

    /**
     * Without a ChatMsg, parseChatMsg returns false and init returns before any child view is
     * created.
     */
    public UrlTouchImageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public UrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * The message must be assigned before init, because init parses it straight away.
     */
    public UrlTouchImageView(Context context, ChatMsg chatMsg) {
        super(context);
        this.context = context;
        this.chatMsg = chatMsg;
        init();
    }

    /**
     * 计算百分比
     */
    private int percent(long dividend, long divisor, int magic) {
        // Multiplies before dividing in long arithmetic, so truncation happens once at the end:
        // 450 of 1000 bytes with magic 90 gives 450*90/1000 = 40. The caller guarantees a non-zero
        // divisor.
        return (int) (dividend * magic / divisor);
    }

    /**
     * 获取显示的图片路径
     */
    private String getDisplayImagePath(ChatMsg chatMsg) {
        // Returns null only for a null message; otherwise the replaced original path wins, then
        // the replaced file path, and an empty string when neither is set.
        if (chatMsg == null) {
            return null;
        }
        String orgImgPath = chatMsg.getBody().getReplacedOriginImagePath();
        String path = chatMsg.getBody().getReplacedFilePath();
        if (!TextUtils.isEmpty(orgImgPath)) {
            LogUtils.debug(TAG, "原图路径=" + orgImgPath);
            return orgImgPath;
        } else {
            return TextUtils.isEmpty(path) ? StringUtils.EMPTY : path;
        }
    }

    /**
     * 构建本地文件名
     */
    private String buildLocalFileName(String url, String chatMsgFileName, String chatMsgFileType) {
        // Extension defaults to jpg and is lowercased; the base is the message file name without
        // its suffix, or the whole URL when there is none. A timestamp T is appended so repeated
        // downloads get distinct names, e.g. name "a.png" with type "PNG" gives "a" + T + ".png".
        String fileType;
        if (StringUtils.isEmpty(chatMsgFileType)) {
            fileType = "jpg";
        } else {
            fileType = chatMsgFileType.toLowerCase();
        }

        String trueFileName;
        if (StringUtils.isEmpty(chatMsgFileName)) {
            trueFileName = url;
        } else {
            trueFileName = FileUtils.getFileNameWithoutSuffix(chatMsgFileName);
        }

        return trueFileName
                + getDownLoadFileTime()
                + "." + fileType;
    }
    /**
     * 同步更新chatMsg 数据到DB
     */
    private void updateImageChatMsgInDb(final ChatMsg chatMsg, final boolean isTroopMsg) {
        // The database write runs on the background executor while the event is posted at once on
        // the calling thread, so listeners can see the update before the row is written.
        LogUtils.debug(TAG, "dbUpdateImageChatMsg");
        if (chatMsg == null) {
            LogUtils.debug(TAG, "dbUpdateImageChatMsg chatMsg 为空");
            return;
        }
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                DatabaseManager.getDao(ChatMsgDao.class).updateChatMsg(isTroopMsg, ChatMsg.getRemoteCode(chatMsg), chatMsg);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

        ChatMsgUpdateEvent chatMsgUpdateEvent = new ChatMsgUpdateEvent(ChatMsg.getRemoteCode(chatMsg), 2, chatMsg);
        EventBus.getDefault().post(chatMsgUpdateEvent);
    }

    /**
     * 立即刷新进度
     */
    private void setProgressInstant(ProgressData progressData, ProgressPieView progressPieView, boolean isPercent) {
        // Always sets the value directly, never animating.
        this.updateProgress(progressData, progressPieView, isPercent, true);
    }

    /**
     * @param isPercent 是否按90%上限计算进度
     * @param instant   是否立即刷新
     */
    private void updateProgress(ProgressData progressData, ProgressPieView progressPieView, boolean isPercent, boolean instant) {
        // A null view does nothing and null data resets the pie to 0. With isPercent the value is
        // capped at 90; the download listener passes false only on DECRYPT_SUCCESS, so the last
        // tenth appears only once decryption is done.
        if (progressPieView == null) {
            LogUtils.error(TAG, "setProgress progressPieView  ->error");
            return;
        }

        if (progressData == null) {
            LogUtils.error(TAG, "setProgress progressData  ->error");
            progressPieView.setProgress(0);
            return;
        }
        long totalByte = progressData.getmTotalByteLen();
        long finishedByteLen = progressData.getmFinishedByteLen();
        LogUtils.debug(TAG, "setProgress totalByte = " + totalByte
                + " finishedByteLen = " + finishedByteLen);
        int progress = 0;
        // A zero total leaves progress at 0 instead of dividing by zero.
        if (totalByte != 0) {
            progress = isPercent ? percent(finishedByteLen, totalByte, 90) :
                    percent(finishedByteLen, totalByte, 100);
        }
        LogUtils.debug(TAG, "setProgress progress = " + progress);
        // Animates only a positive, non-instant value; 0 always jumps straight to the start.
        if (progress > 0 && !instant) {
            progressPieView.animateProgressTo(progress);
        } else {
            progressPieView.setProgress(progress);
        }
    }

    /**
     * 加载图片
     */
    private void showImage(String filePath, String orgImgPath) {

        // The original path wins over the normal one; when both are empty nothing is shown and the
        // view keeps its current content.
        if (!TextUtils.isEmpty(orgImgPath)) {
            displayImageFile(orgImgPath, true);
        } else if (!TextUtils.isEmpty(filePath)) {
            displayImageFile(filePath, false);
        }
    }

    /**
     * 执行下载
     */
    private void downloadImage(String urlStr, final String message_key, final boolean progressVisible) {
        // Downloads the image for the "see original" button, returning early when either the URL
        // or the key is empty. When the message is marked original, the original kType is used and
        // "_org" is appended to the URL. On success the local path is stored in the body, the
        // image is shown and the message is persisted; on failure the button is offered again.
        if (TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(message_key)) {
            return;
        }
        // Built before "_org" is appended below, so the cache name comes from the plain URL plus a
        // flag for the original state.
        String fileName = CachePathHelper.getCachePath(FileUtils.getCacheRootPath(), urlStr,
                0)
                + "spt_org_" + (isOriginal ? "1" : "0");
        if (progressVisible && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        int downOrderType;
        if (isOriginal) {
            downOrderType = ChatMsg.getKType(chatMsg, "org");
            urlStr += "_org";
        } else {
            downOrderType = ChatMsg.getKType(chatMsg, "content");
        }

        DownloadManager.getInstance().appendTask(urlStr, message_key,
                fileName, downOrderType, new ProgressListener() {

                    @Override
                    public void onProgress(
                            ProgressData progressData,
                            DownLoadStatus downStatus) {

                        // Both failure states hide the small bar and show the button again only if
                        // the original is still not available locally.
                        if (downStatus == DownLoadStatus.COMPLETE_ERROR || downStatus == DownLoadStatus.DECRYPT_FAILED) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            //显示查看原图按钮
                            if (needsOriginalDownload(replacedOriginPath)) {
                                setOriginButtonVisible(true);
                            }
                        } else if (downStatus == DownLoadStatus.DECRYPT_SUCCESS) {
                            //下载成功显示图片
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // Without progress data there is no local path to record, so the
                            // message is left unchanged.
                            if (progressData == null) {
                                LogUtils.error(TAG, "downloadImage:down load org failed!");
                                return;
                            }
                            String localPath = progressData.getLocalPath();
                            ChatMsg.Body body = chatMsg.getBody();
                            if (isOriginal) {
                                body.setOriginImagePath(localPath);
                                replacedOriginPath = localPath;
                                // The cast is valid only for non-gif images, because initImageView
                                // created a GifImageView when isGif was set.
                                if (!isGif) {
                                    ((PhotoView) contentImageView).setIsOriginalImage(true);
                                }
                            } else {
                                body.setFilePath(localPath);
                                if (!isGif) {
                                    ((PhotoView) contentImageView).setIsOriginalImage(false);
                                }
                            }

                            // Reads the body's replaced paths back, preferring the original, so
                            // the best available copy is displayed.
                            String showPath = getDisplayImagePath(chatMsg);
                            if (!TextUtils.isEmpty(showPath)) {
                                displayImageFile(showPath, isOriginal);
                            }
                            //同步到数据库
                            boolean isTroopMsg = ChatMsg.isTroopMsg(chatMsg);
                            updateImageChatMsgInDb(chatMsg, isTroopMsg);
                        }
                    }

                });
    }

    /**
     * 显示图片
     */
    private void displayImageFile(String filePath, boolean isOriginal) {
        // Empty paths are ignored. Gifs go to the GifImageView; other images go to the PhotoView,
        // scaled down when they exceed a pixel budget.
        if (StringUtils.isEmpty(filePath)) {
            LogUtils.debug(TAG, "showImageView filePath->error");
            return;
        }
        if (isGif) {
            // A new GifDrawable is decoded on a background thread only when no live one is held
            // for this path. Otherwise the existing one is resumed if it has stopped.
            if (gifWeakRef == null || gifWeakRef.get() == null || !filePath.equals(gifFilePath)) {
                // Decoding runs on the background executor and the continuation sets the drawable
                // on the UI thread; a loop count of 0 makes the gif loop forever.
                Task.call(new Callable<GifDrawable>() {
                    @Override
                    public GifDrawable call() throws Exception {
                        GifDrawable gifImageDrawable = new GifDrawable(filePath);
                        gifImageDrawable.setLoopCount(0);
                        gifFilePath = filePath;
                        gifWeakRef = new WeakReference<>(gifImageDrawable);
                        return gifWeakRef.get();
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<GifDrawable, Object>() {
                    @Override
                    public Object then(Task<GifDrawable> task) throws Exception {
                        ((pl.droidsonroids.gif.GifImageView) contentImageView).setImageDrawable(task.getResult());
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else {
                if (!gifWeakRef.get().isPlaying()) {
                    gifWeakRef.get().start();
                }
            }
        } else {
            ((PhotoView) contentImageView).setIsOriginalImage(isOriginal);
            int screenWidth = ScreenUtils.getScreenWidth(contentImageView.getContext());
            int screenHeight = ScreenUtils.getScreenHeight(contentImageView.getContext());
            int width = 0;
            int height = 0;
            int[] size = BitmapUtils.getImageSize(filePath);
            if (size != null && size.length == 2) {
                width = size[0];
                height = size[1];
            }
            if (width != 0 && height != 0) {
                float oldMemoro = width * height;
                float newMemory = screenWidth * 3 * screenHeight * 3;
                float inSampleSize = newMemory / oldMemoro;
                LogUtils.debug(TAG, "showImageView inSampleSize=" + inSampleSize);
                int newWidth = (int) (width * inSampleSize);
                int newHeight = (int) (height * inSampleSize);
                if (inSampleSize < 1) {
                    AvatarLoader.loadImage(contentImageView, filePath, newWidth, newHeight);
                    return;
                }
            }

            AvatarLoader.loadImage(contentImageView, filePath);
        }

    }

    /**
     * 是否需要下载原图
     */
    private boolean needsOriginalDownload(String filePath) {
        // True only when the message is marked original and no local original path exists yet.
        return isOriginal && StringUtils.isEmpty(filePath);
    }

    /**
     * 动画刷新进度
     */
    private void setProgressAnimated(ProgressData progressData, ProgressPieView progressPieView, boolean isPercent) {
        this.updateProgress(progressData, progressPieView, isPercent, false);
    }

    /**
     * 设置大进度控件显示or隐藏
     */
    private void setProgressVisible(boolean visible) {
        // Does nothing when the large progress view was never built, which is the case for
        // messages that already had a local file.
        if (largeProgressView != null) {
            largeProgressView.setVisibility(visible ?
                    VISIBLE : GONE);
        }
    }

    /**
     * 设置 查看原图 按钮显示or隐藏
     */
    private void setOriginButtonVisible(boolean visible) {
        // Does nothing until createOriginButton has run.
        if (originButton == null) {
            return;
        }
        originButton.setVisibility(visible ?
                View.VISIBLE : View.GONE);
    }

    /**
     * 初始化top bar
     */
    private void initTopBar() {
        // Inflated without a parent and added last in init, so it draws above the image and
        // progress views.
        topBarLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.view_url_touch_image_top_bar, null, false);

        closeImageView = topBarLayout.findViewById(R.id.iv_close);
        operatingImageView = topBarLayout.findViewById(R.id.ic_operating);

        addView(topBarLayout);
        closeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debug(TAG, "click mCloseImageView");
                if (galleryListener != null) {
                    galleryListener.onCloseClick(chatMsg);
                }
            }
        });
        operatingImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debug(TAG, "click mOperatingImageView");
                // 更多按钮
                if (galleryListener != null) {
                    galleryListener.onMoreClick(chatMsg);
                }
            }
        });

    }

    /**
     * 下载文件时间戳
     */
    private synchronized long getDownLoadFileTime() {
        // Supplies the timestamp that makes each generated download file name unique.
        return System.currentTimeMillis();
    }

    /**
     * 图片tag
     */
    private String getImageTag() {
        // Per-message tag passed to the DownloadProgressListener.
        return TAG + chatMsg.getId();
    }

    /**
     * As a side effect this stores the generated name as the message file name, so a later call
     * starts from that name (suffix stripped) and appends a new timestamp.
     */
    private String getNewLocalPath() {
        String fileName = buildLocalFileName(imageUrl,
                chatMsg.getBody().getFname(), chatMsg.getBody().getFtype());
        chatMsg.setFname(fileName);
        return CachePathHelper.getCachePath(FileUtils.getCacheRootPath(), fileName,
                0);
    }

    /**
     * 初始化中央进度view
     */
    private void initProgressView() {
        // Creates the small centered bar only once and leaves it hidden; downloadImage shows it
        // when asked to.
        if (progressBar == null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            View progressView = LayoutInflater.from(context).
                    inflate(R.layout.view_progress, null);
            progressBar = progressView.findViewById(R.id.progress);
            LayoutParams centeredParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            centeredParams.addRule(CENTER_IN_PARENT);
            progressView.setLayoutParams(centeredParams);
            addView(progressView);
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Creates and adds a new button each time the condition holds, so callers invoke it once per
     * message state.
     */
    private void showOriginButtonIfNeeded() {
        //显示查看原图按钮
        if (needsOriginalDownload(replacedOriginPath)) {
            createOriginButton();
            setOriginButtonVisible(true);
        } else {
            LogUtils.error(TAG, "init not org");
        }
    }

    /**
     * 初始化img
     */
    private void initImageView() {
        // The concrete type depends on isGif, and the casts in displayImageFile and downloadImage
        // rely on this choice. The view stays hidden until refreshImage.
        contentImageView = isGif ? new pl.droidsonroids.gif.GifImageView(context)
                : new PhotoView(context);
        // Long press opens more actions and a tap reports an item click, both through the gallery
        // listener.
        setOnLongClickListener(contentImageView);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentImageView.setLayoutParams(layoutParams);
        addView(contentImageView);
        contentImageView.setVisibility(GONE);
    }

    /**
     * 初始化大进度条
     */
    private void initLargeProgress() {
        // The large pie view starts hidden. A tap on its container reports an item click, while a
        // tap on the pie retries the download when the stored status is COMPLETE_ERROR and
        // otherwise also reports an item click.
        View largeProgressLayout = LayoutInflater.from(context).
                inflate(R.layout.view_large_progress, null);
        largeProgressView = largeProgressLayout.findViewById(R.id.pv_load);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        largeProgressLayout.setLayoutParams(layoutParams);
        addView(largeProgressLayout);
        //大进度容器的点击监听
        largeProgressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryListener != null) {
                    galleryListener.onItemClick(chatMsg);
                }
            }
        });
        //进度pie的监听
        largeProgressView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the message body, which the download listener in startDownload updates
                // on every callback.
                DownLoadStatus downLoadStatus =
                        chatMsg.getBody().getDownLoadStatus();
                if (downLoadStatus != null
                        && downLoadStatus == DownLoadStatus.COMPLETE_ERROR) {
                    LogUtils.error(TAG, "click progressView andr retry download!");
                    largeProgressView.stopAnimating();
                    startDownload();
                } else {
                    if (galleryListener != null) {
                        galleryListener.onItemClick(chatMsg);
                    }
                }

            }
        });
        setProgressVisible(false);
    }

    /**
     * 初始创建 查看原图按钮
     */
    private void createOriginButton() {
        // Tapping hides the button, makes sure the small bar exists and downloads the original
        // with that bar visible.
        originButton = new Button(context);
        originButton.setAllCaps(false);
        originButton.setText(context.getResources().getString(R.string.see_original_image));
        originButton.setTextColor(context.getResources().getColor(R.color.white));
        originButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_button_transparent_gray_edge));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, ScreenUtils.dp2px(getContext(), 6));
        int padding = ScreenUtils.dp2px(getContext(), 6);
        originButton.setPadding(padding, padding, padding, padding);
        originButton.setLayoutParams(layoutParams);
        originButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOriginButtonVisible(false);
                initProgressView();
                downloadImage(imageUrl, messageKey, true);
            }
        });

        addView(originButton);
    }

    /**
     * 初始化下载状态
     */
    private void initDownloadStatus() {
        // Resets the pie to 0 and shows it, then restores its look from the status saved in the
        // body. ON_PROGRESS shows capped progress and PAUSE adds the pause icon. COMPLETE_ERROR
        // shows the failure background and DECRYPT_SUCCESS hides the pie. A null or INIT status
        // keeps the reset state.
        ChatMsg.Body body = this.chatMsg.getBody();
        DownLoadStatus downLoadStatus = body.getDownLoadStatus();
        ProgressData progressData = body.getProgressData();
        ProgressPieView progressPieView = largeProgressView;
        this.setProgressInstant(null, progressPieView, true);
        this.setProgressVisible(true);

        if (downLoadStatus == null) {
            LogUtils.error(TAG, "initDownLoadStatusView downLoadStatus->error");
            return;
        }
        LogUtils.debug(TAG, "initDownLoadStatusView downLoadStatus = " + downLoadStatus);
        if (DownLoadStatus.INIT == downLoadStatus) {
            return;
        }

        if (DownLoadStatus.ON_PROGRESS == downLoadStatus) {
            setProgressVisible(true);
            progressPieView.setBackground(context.getResources()
                    .getDrawable(R.drawable.bg_progress));
            setProgressInstant(progressData, progressPieView, true);
        } else if (DownLoadStatus.DOWNLOAD_SUCCESS == downLoadStatus) {

        } else if (DownLoadStatus.PAUSE == downLoadStatus) {
            setProgressInstant(progressData, progressPieView, true);
            progressPieView.setBackground(context.getResources()
                    .getDrawable(R.drawable.bg_progress));
            progressPieView.setImageResource(R.drawable.icon_load_pause);

        } else if (DownLoadStatus.COMPLETE_ERROR == downLoadStatus) {
            setProgressInstant(null, progressPieView, true);
            progressPieView.setBackground(context.getResources()
                    .getDrawable(R.drawable.icon_download_fail));

        } else if (DownLoadStatus.DECRYPTING == downLoadStatus) {

        } else if (DownLoadStatus.DECRYPT_SUCCESS == downLoadStatus) {
            setProgressVisible(false);
        } else if (DownLoadStatus.DECRYPT_FAILED == downLoadStatus) {

        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Reuses the local path from stored progress data so a retry writes to the same file.
        // Otherwise it generates a path, stores it in the body and posts an update event. The
        // listener is created once per view and reused for every retry.
        ProgressData progressData = chatMsg.getBody().getProgressData();
        if (progressData == null) {
            progressData = new ProgressData();
        }
        String localPath = progressData.getLocalPath();
        if (StringUtils.isEmpty(localPath)) {
            LogUtils.debug(TAG, "initDownload getNewLocalPath");
            localPath = getNewLocalPath();
            progressData.setUrl(imageUrl);
            progressData.setLocalPath(localPath);
            chatMsg.getBody().setProgressData(progressData);

            ChatMsgUpdateEvent event = new ChatMsgUpdateEvent(ChatMsg.getRemoteCode(chatMsg), 2, chatMsg);
            EventBus.getDefault().post(event);
        }
        if (downloadListener == null) {
            LogUtils.debug(TAG, "mDownloaderListenerWithTag ->new");
            downloadListener = new DownloadProgressListener(
                    getImageTag()) {
                @Override
                public void onProgress(ProgressData progressData, DownLoadStatus downStatus) {
                    LogUtils.debug(TAG, "onProgress DownLoadStatus = "
                            + downStatus);
                    setProgressVisible(true);
                    // Each callback saves data and status in the body, which is what the pie click
                    // handler and initDownloadStatus read.
                    chatMsg.getBody().setProgressData(progressData);
                    chatMsg.getBody().setDownLoadStatus(downStatus);
                    if (DownLoadStatus.INIT == downStatus) {
                        return;
                    }
                    ProgressPieView progressPieView = largeProgressView;
                    if (DownLoadStatus.ON_PROGRESS == downStatus) {
                        progressPieView.setBackground(context.getResources().getDrawable(R.drawable.bg_progress));
                        setProgressAnimated(progressData, progressPieView, true);

                    } else if (DownLoadStatus.PAUSE == downStatus) {
                        setProgressAnimated(progressData, progressPieView, true);
                        largeProgressView.setImageResource(R.drawable.icon_load_pause);
                    } else if (DownLoadStatus.COMPLETE_ERROR == downStatus) {
                        // A failure resets the pie, shows the failure background and turns off
                        // automatic download for this message.
                        progressPieView.setProgress(0);
                        progressPieView.setBackground(context.getResources()
                                .getDrawable(R.drawable.icon_download_fail));
                        chatMsg.getBody().setAutoDownLoad(false);
                    } else if (DownLoadStatus.DECRYPT_SUCCESS == downStatus) {
                        // The uncapped value fills the pie before it is hidden; the path is
                        // recorded and persisted, then the image is shown and the original button
                        // is offered if needed.
                        setProgressAnimated(progressData, progressPieView, false);
                        setProgressVisible(false);
                        replacedFilePath = progressData.getLocalPath();
                        chatMsg.getBody().setFilePath(progressData.getLocalPath());
                        updateImageChatMsgInDb(chatMsg, ChatMsg.isTroopMsg(chatMsg));

                        refreshImage();
                        showOriginButtonIfNeeded();
                    }
                }
            };
        }
        LogUtils.debug(TAG, "onProgress appendTask");
        DownloadManager.getInstance().appendTask(imageUrl,
                messageKey, localPath, ChatMsg.getKType(chatMsg, "content"),
                downloadListener);
    }

    /**
     * 解析data
     */
    private boolean parseChatMsg() {
        // Returns false when the message or its body is missing. The gif flag is taken from the
        // body's replaced file path, even for mix messages. For a mix message the URL and local
        // path come from the entry at mixIndex, and an invalid index leaves them unchanged.
        if (chatMsg == null) {
            return false;
        }
        ChatMsg.Body body = chatMsg.getBody();
        if (body == null) {
            return false;
        }
        if (AvatarLoader.isGifFile(body.getReplacedFilePath())) {
            isGif = true;
        } else {
            isGif = false;
        }
        isOriginal = body.getOrg() == ChatMsg.ORG_YES;
        messageType = body.getType();
        if ("mix".equals(messageType)) {
            int mixIndex = chatMsg.getBody().getMixIndex();
            List<ChatMsg.Body.Mix> mixList = chatMsg.getBody()
                    .getMixList();
            if (ListUtils.isIndexValid(mixIndex, mixList)) {
                ChatMsg.Body.Mix mix = mixList.get(mixIndex);
                imageUrl = mix.getContent();
                replacedFilePath = mix.getReplacedFilePath();
            }
        } else {
            replacedFilePath = body.getReplacedFilePath();
            imageUrl = body.getContent();
        }
        messageKey = chatMsg.getKey();

        replacedOriginPath = body.getReplacedOriginImagePath();
        return true;
    }

    /**
     * True when there is no local file but a URL exists; when both are empty init takes the local
     * branch and shows nothing until a path appears.
     */
    private boolean needsNetworkLoad() {
        return TextUtils.isEmpty(replacedFilePath) && !TextUtils.isEmpty(imageUrl);
    }

    /**
     * init url touch image
     */
    protected void init() {
        // 解析data
        if (!parseChatMsg()){
            LogUtils.error(TAG, "init data->error");
            return;
        }

        // 初始化img
        initImageView();

        // The image view is added first so later views draw above it, and the progress views exist
        // before startDownload so its callbacks can update them.
        if (needsNetworkLoad()) {
            // 初始化大进度条
            initLargeProgress();
            // 初始化下载状态
            initDownloadStatus();
            // 开始下载
            startDownload();
        } else {
            // 显示查看原图按钮
            showOriginButtonIfNeeded();
        }

        // 初始化top bar
        initTopBar();
    }


    /**
     * Dragging and swiping are never locked for this page.
     */
    @Override
    public boolean isDragLocked() {
        return false;
    }

    @Override
    public boolean isSwipeLocked() {
        return false;
    }

    @Override
    public void onSelectedChanged(boolean selected) {

    }

    /**
     * Every page selection reloads the image, so the content is only decoded once its page is
     * shown.
     */
    @Override
    public void onPageSelected(int lastPosition, int currentPosition) {
        LogUtils.debug(TAG, "onViewPagerSelectCurrentItem: entryIndex = " + lastPosition + " currentIndex = " + currentPosition);
        refreshImage();
    }

    /**
     * Makes the content view visible and shows the original if known, otherwise the downloaded
     * file.
     */
    public void refreshImage() {
        //显示图片
        contentImageView.setVisibility(VISIBLE);
        showImage(replacedFilePath, replacedOriginPath);
    }

    @Override
    public void pauseGif() {
        // Does nothing for non-gif images or when the drawable has been reclaimed.
        if (!isGif) {
            return;
        }
        if (gifWeakRef != null && gifWeakRef.get() != null) {
            gifWeakRef.get().pause();
        }
    }

    @Override
    public void resumeGif() {
        // Same guards as pauseGif; start also resumes a paused drawable.
        if (!isGif) {
            return;
        }
        if (gifWeakRef != null && gifWeakRef.get() != null) {
            gifWeakRef.get().start();
        }
    }

    /**
     * Only replaces the stored message; it neither re-parses it nor rebuilds the views.
     */
    public void setData(ChatMsg chatMsg) {
        this.chatMsg = chatMsg;
    }

    public void setGalleryViewListener(ViewPagerGallery.GalleryViewListener listener) {
        this.galleryListener = listener;
    }

    /**
     * Not an override of View's listener setter: it installs both a long-press and a click
     * listener on the given view.
     */
    public void setOnLongClickListener(View view) {
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (galleryListener != null){
                    galleryListener.onMoreClick(chatMsg);
                }
                // Returning true consumes the long press, so the click listener does not fire on
                // release.
                return true;
            }
        });
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryListener != null){
                    galleryListener.onItemClick(chatMsg);
                }
            }
        });
    }


}
