/*
 * A gallery page for one Discuss.Img: a GIF gets a GifImageView, any other image gets a zoomable
 * PhotoView, and a progress pie and a top bar with close and operations buttons are stacked above
 * it. Construction shows the preview URL; when the page is selected, loadImage(false) looks up the
 * original in CacheStore on a background thread, checks the file still exists, and shows it on the
 * UI thread. If the file is missing, DownloadManager downloads it, and the listener drives the
 * pie. On DECRYPT_SUCCESS the listener stores the new path in CacheStore and calls
 * loadImage(false) again, which now finds the file. The image must be supplied before init runs,
 * otherwise no child views are built.
 */
package com.nordevan.pellaro.view.touchgallery.TouchView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.channel.adapter.ChannelGallery.ChannelGalleryListener;
import com.nordevan.pellaro.cache.local.CacheStore;
import com.nordevan.pellaro.channel.entity.Discuss;
import com.nordevan.pellaro.filedownloader.DownLoadStatus;
import com.nordevan.pellaro.filedownloader.DownloadManager;
import com.nordevan.pellaro.filedownloader.DownloadProgressListener;
import com.nordevan.pellaro.filedownloader.ProgressData;
import com.nordevan.pellaro.helper.CachePathHelper;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.FileExtensionUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.view.progress.ProgressPieView;
import com.nordevan.pellaro.view.touchgallery.TouchGalleryItem;
import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * <pre>
 * 描述：查看gif大图和普通图的view
 * </pre>
 */
public class ChannelUrlTouchImageView extends RelativeLayout implements TouchGalleryItem {

    /**
     * Kept for inflating layouts and reading resources after construction.
     */
    private Context context;
    private ImageView imageView;
    /**
     * Set by the download listener on DECRYPT_SUCCESS and then written to CacheStore under the
     * image's file URL.
     */
    private String localPath;
    private String fileUrl;
    private Discuss.Img image;
    /**
     * Chosen once in initData; it decides which image view class is created, so the casts in
     * showImage depend on it staying unchanged.
     */
    private boolean isGif = false;
    private ProgressPieView progressPieView;
    /**
     * Held weakly, so the drawable can be collected; every use checks get() for null before
     * touching it.
     */
    private WeakReference<GifDrawable> gifDrawableRef;
    /**
     * Created lazily on the first download and reused for later downloads, tagged by getImageTag.
     */
    private DownloadProgressListener downloaderListener;
    /**
     * Set to DECRYPT_SUCCESS when a cached local file is found for this image.
     */
    DownLoadStatus downLoadStatus = DownLoadStatus.INIT;
    /**
     * Every callback checks this for null, so taps and long presses do nothing until it is set.
     */
    private ChannelGalleryListener galleryViewListener;
    //顶部栏
    private ImageView operatingImageView;
    private ImageView closeImageView;
    private LinearLayout topBarLayout;


    /**
     * This constructor leaves image null, so initData fails, init logs an error, and no child
     * views are added.
     */
    public ChannelUrlTouchImageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Like the single-argument constructor, this leaves image null, so init logs an error and
     * builds no children.
     */
    public ChannelUrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * The only constructor that assigns image before init, so the image view, pie, top bar and
     * preview load are all built here.
     */
    public ChannelUrlTouchImageView(Context context, Discuss.Img image) {
        super(context);
        this.context = context;
        this.image = image;
        init();
    }

    /**
     * Children are added in order: image view, progress pie, top bar, so the later ones draw above
     * the image. loadImage(true) needs imageView, which initImageView creates first.
     */
    protected void init() {
        if (!initData()) {
            LogUtils.error("ChannelUrlTouchImageView", "init data->error");
            return;
        }
        initImageView();
        initProgressView();
        loadImage(true);
        initTopBar();
    }


    @Override
    public boolean isDragEnabled() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    /**
     * 初始化顶部栏（关闭按钮和操作按钮）
     */
    private void initTopBar() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent and then added as the last child, so the bar sits on top of
        // the image and the pie.
        topBarLayout = (LinearLayout) layoutInflater.inflate(R.layout.view_url_touch_image_top_bar, null, false);
        closeImageView = topBarLayout.findViewById(R.id.iv_close);
        operatingImageView = topBarLayout.findViewById(R.id.ic_operating);
        addView(topBarLayout);
        closeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debug("ChannelUrlTouchImageView", "click mCloseImageView");
                if (galleryViewListener != null) {
                    galleryViewListener.onCloseClick(image);
                }
            }
        });
        operatingImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.debug("ChannelUrlTouchImageView", "click mOperatingImageView");
                //弹出对应的操作窗口
                if (null != galleryViewListener) {
                    galleryViewListener.onShowOperations(image);
                }
            }
        });
    }

    @Override
    public void onViewPagerSelectCurrentItem(int selectedIndex, int currentIndex) {
        LogUtils.debug("ChannelUrlTouchImageView", "onViewPagerSelectCurrentItem: entryIndex = " + selectedIndex + " currentIndex = " + currentIndex);
        loadImage(selectedIndex != currentIndex);
    }

    @Override
    public void pauseMedia() {
        // Pauses only a GIF drawable that is still referenced; normal images have nothing to
        // pause.
        if (isGif && gifDrawableRef != null && gifDrawableRef.get() != null) {
            gifDrawableRef.get().pause();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void onViewPageSelected() {
        // If the GIF is already decoded it is restarted here; loadImage(false) then either
        // restarts it again through showImage or starts a download.
        if (image != null) {
            LogUtils.debug("ChannelUrlTouchImageView", "onViewPageSelected! path=" + image.getFileUrl());
        }
        if (isGif && gifDrawableRef != null && gifDrawableRef.get() != null) {
            gifDrawableRef.get().start();
        }
        loadImage(false);
    }

    /**
     * Only replaces the image used by the click listeners and later loads; isGif and the child
     * views are not rebuilt for it.
     */
    public void setData(Discuss.Img image) {
        this.image = image;
    }

    public void setGalleryViewListener(ChannelGalleryListener mGalleryViewListener) {
        this.galleryViewListener = mGalleryViewListener;
    }

    /**
     * Takes the view to wire rather than a listener. A long press opens the operations and returns
     * true, which consumes the gesture; a tap reports an image click.
     */
    public void setOnLongClickListener(View view) {
        view.setLongClickable(true);
        view.setClickable(true);
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != galleryViewListener) {
                    galleryViewListener.onShowOperations(image);
                }
                return true;
            }
        });
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != galleryViewListener) {
                    galleryViewListener.onImageClick(image);
                }
            }
        });
    }

    /**
     * 初始化page下的必要数据
     */
    private boolean initData() {
        // A null image returns false, which makes init stop before any view is added.
        if (image == null) {
            return false;
        }
        if (FileExtensionUtils.isGif(image.getLowercaseFtype())) {
            isGif = true;
        } else {
            isGif = false;
        }
        fileUrl = image.getFileUrl();
        return true;
    }

    /**
     * 初始化图片控件
     */
    private void initImageView() {
        // A GifImageView can play the animation; any other type uses PhotoView, which adds pinch
        // zoom.
        if (isGif) {
            imageView = new GifImageView(context);
        } else {
            imageView = new PhotoView(context);
        }
        // 点击长按监听器
        setOnLongClickListener(imageView);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        this.addView(imageView);
    }

    /**
     * 加载进度条布局
     */
    private void initProgressView() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout params are set explicitly before adding. The
        // pie starts hidden, and tapping it retries the original-image load.
        View pieView = layoutInflater.inflate(R.layout.view_large_progress, null);
        progressPieView = pieView.findViewById(R.id.pv_load);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pieView.setLayoutParams(layoutParams);
        this.addView(pieView);
        progressPieView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage(false);
            }
        });
        setProgressVisible(false);
    }

    /**
     * 加载图片
     *
     * @param isFirstLoad 是否第一次加载，如果是显示预览图，否则显示原图
     */
    public void loadImage(boolean isFirstLoad) {
        // The preview URL is shown without touching the cache or the downloader.
        if (isFirstLoad) {// 显示预览图
            displayImage(image.getPreUrl());
            AvatarLoader.displayImage(imageView, image.getPreUrl());
        } else {// 显示原图
            // The disk lookup and file check run on the background executor; showing the image or
            // starting a download runs in the continuation on the UI thread.
            Task.call(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    String localPath = CacheStore.getPath(image.getFileUrl());
                    // An empty path means nothing is cached for this URL.
                    if (TextUtils.isEmpty(localPath)) {
                        return null;
                    }
                    if (FileUtils.isFileExists(localPath)) {
                        return localPath;
                    } else {
                        // A cached path whose file is gone is dropped, so later lookups miss
                        // instead of pointing at a missing file.
                        CacheStore.removePath(image.getFileUrl());
                        return null;
                    }
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
                @Override
                public Object then(Task<String> task) throws Exception {
                    String localPath = task.getResult();
                    // Existence is checked again on the UI thread before the file is shown
                    // directly and the pie is hidden.
                    if (FileUtils.isFileExists(localPath)) { // 本地文件存在
                        downLoadStatus = DownLoadStatus.DECRYPT_SUCCESS;
                        if (progressPieView != null) {
                            progressPieView.setVisibility(View.GONE);
                        }
                        showImage(localPath);
                    } else {//本地文件已不存在或者本地在本次会话未下载或下载失败
                        if (!isFirstLoad) {
                            // The pie is reset to 0 and shown before the download is queued.
                            showLoadingProgress();
                            startDownload();//加载进度条并开始下载
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * 显示图片或者播放gif
     *
     * @param filePath 图片本地路径
     */
    private void showImage(final String filePath) {
        // An empty path is only logged; the view keeps whatever it showed before.
        if (StringUtils.isEmpty(filePath)) {
            LogUtils.debug("ChannelUrlTouchImageView", "showImageView filePath->error");
            return;
        }
        if (isGif) {
            // An already decoded drawable is reused and restarted only when stopped, so
            // reselecting a page does not decode the file again.
            if (gifDrawableRef != null && gifDrawableRef.get() != null) {
                //gif已加载，未在播放时继续播放
                if (!gifDrawableRef.get().isPlaying()) {
                    gifDrawableRef.get().start();
                }
            } else {
                Task.call(new Callable<GifDrawable>() {
                    @Override
                    public GifDrawable call() throws Exception {
                        // Decoded off the UI thread. A loop count of 0 makes GifDrawable repeat
                        // forever. The result is attached on the UI thread by the continuation.
                        GifDrawable gifDrawable = new GifDrawable(filePath);
                        gifDrawable.setLoopCount(0);
                        gifDrawableRef = new WeakReference<>(gifDrawable);
                        return gifDrawableRef.get();
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<GifDrawable, Object>() {
                    @Override
                    public Object then(Task<GifDrawable> task) throws Exception {
                        ((GifImageView) imageView).setImageDrawable(task.getResult());
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        } else {
            // The view is flagged as showing the original image before the file is displayed
            // through the size-checked path.
            LogUtils.debug("ChannelUrlTouchImageView", "showImageView:filePath=" + filePath);
            ((PhotoView) imageView).setIsOriginalImage(true);
            displayImage(filePath);
        }
    }

    /**
     * 显示普通图片，图片过大时按屏幕尺寸缩小
     *
     * @param filePath 图片路径
     */
    private void displayImage(String filePath) {
        // scale is the ratio of nine screen areas to the image area. Only when it is below 1 are
        // both sides shrunk by it. Example: screen 1080x1920 gives 18,662,400; image 6000x4000
        // gives 24,000,000, so scale 0.7776 and display at 4665x3110.
        int screenWidth = ScreenUtils.getScreenWidth(imageView.getContext());
        int screenHeight = ScreenUtils.getScreenHeight(imageView.getContext());
        int[] imageSize = BitmapUtils.getImageSize(filePath);
        int imageWidth = 0;
        int imageHeight;
        // Missing or malformed size data leaves both sides 0, which skips scaling and displays the
        // file as is.
        if (imageSize != null && imageSize.length == 2) {
            imageWidth = imageSize[0];
            imageHeight = imageSize[1];
        } else {
            imageHeight = 0;
        }
        if (imageWidth != 0 && imageHeight != 0) {
            float scale = screenWidth * 3.0F * (screenHeight * 3.0F) / (imageWidth * imageHeight);
            LogUtils.debug("ChannelUrlTouchImageView", "showImageView inSampleSize=" + scale);
            if (scale < 1.0F) {
                AvatarLoader.displayScaledImage(imageView, filePath, (int) (imageWidth * scale), (int) (imageHeight * scale));
                return;
            }
        }
        AvatarLoader.displayImage(imageView, filePath);
    }

    /**
     * 设置进度条是否可见
     */
    private void setProgressVisible(boolean visible) {
        // Reads the field once, so the null check and the visibility change act on the same view.
        ProgressPieView progressPieView = this.progressPieView;
        if (progressPieView != null) {
            progressPieView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示初始的加载进度条
     */
    private void showLoadingProgress() {
        // Null data makes updateProgress set the pie to 0 directly, so a retry starts from an
        // empty pie.
        setProgress(null, progressPieView, true);
        setProgressVisible(true);
        progressPieView.setBackground(context.getResources().getDrawable(R.drawable.bg_progress));
    }

    /**
     * 下载原图，解密成功后缓存本地路径并重新加载
     */
    private void startDownload() {
        // Each call yields a new path, because the file name includes the current millis.
        String newLocalPath = getNewLocalPath();
        if (downloaderListener == null) {
            LogUtils.debug("ChannelUrlTouchImageView", "mDownloaderListenerWithTag ->new");
            downloaderListener = new DownloadProgressListener(getImageTag()) {
                @Override
                public void onProgress(ProgressData data, DownLoadStatus status) {
                    LogUtils.debug("ChannelUrlTouchImageView", "onProgress DownLoadStatus = " + status);
                    // Every status shows the pie, including after a previous success hid it.
                    ChannelUrlTouchImageView.this.setProgressVisible(true);
                    if (DownLoadStatus.INIT == status) {
                        LogUtils.debug("ChannelUrlTouchImageView", "onProgress DownLoadStatus = " + status);
                    } else if (DownLoadStatus.ON_PROGRESS == status) {
                        // Download progress is animated and capped at 90, leaving the rest of the
                        // pie for decryption.
                        ChannelUrlTouchImageView.this.animateProgress(data, ChannelUrlTouchImageView.this.progressPieView, true);
                    } else if (DownLoadStatus.PAUSE == status) {
                        ChannelUrlTouchImageView.this.animateProgress(data, ChannelUrlTouchImageView.this.progressPieView, true);
                        // A pause keeps the current progress and swaps in the pause icon.
                        ChannelUrlTouchImageView.this.progressPieView.setImageResource(R.drawable.icon_load_pause);
                    } else if (DownLoadStatus.COMPLETE_ERROR == status) {
                        // A failure empties the pie and shows the failure background; tapping the
                        // pie calls loadImage(false) to try again.
                        ChannelUrlTouchImageView.this.progressPieView.setProgress(0);
                        ChannelUrlTouchImageView.this.progressPieView.setBackground(ChannelUrlTouchImageView.this.context.getResources()
                                .getDrawable(R.drawable.icon_download_fail));
                    } else if (DownLoadStatus.DECRYPT_SUCCESS == status) {
                        // On success the progress is computed on a 100 scale, and then the pie is
                        // hidden.
                        ChannelUrlTouchImageView.this.animateProgress(data, ChannelUrlTouchImageView.this.progressPieView, false);
                        ChannelUrlTouchImageView.this.setProgressVisible(false);
                        ChannelUrlTouchImageView.this.localPath = data.getLocalPath();
                        // The cache write runs in the background; the reload then runs on the UI
                        // thread, finds the stored file and shows it.
                        Task.call(new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                CacheStore.putPath(ChannelUrlTouchImageView.this.image.getFileUrl(),
                                        ChannelUrlTouchImageView.this.localPath);
                                return null;
                            }
                        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) throws Exception {
                                ChannelUrlTouchImageView.this.loadImage(false);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }
            };
        }
        LogUtils.debug("ChannelUrlTouchImageView", "onProgress appendTask");
        // Queues the download of the file URL to newLocalPath with the shared listener.
        DownloadManager.getInstance().appendTask(image.getFileUrl(), "", newLocalPath, 0, downloaderListener);
    }

    private synchronized long getDownLoadFileTime() {
        // Millis timestamp used to make download file names distinct.
        return System.currentTimeMillis();
    }

    private String getImageTag() {
        // Prefixing the file URL ties the listener to this image.
        return "ChannelUrlTouchImageView" + image.getFileUrl();
    }

    private String getNewLocalPath() {
        // No display name is passed, so the file name starts from the file URL itself.
        String fileName = buildFileName(image.getFileUrl(), null, image.getLowercaseFtype());
        return CachePathHelper.buildFilePath(FileUtils.getDownloadDir(), fileName, 0);
    }

    /**
     * 生成下载文件名，默认扩展名为jpg
     */
    private String buildFileName(String url, String name, String fileType) {
        // A type of "PNG" becomes "png"; an empty type falls back to "jpg". Example: url "u" at
        // millis T gives "uT.jpg".
        String extension = StringUtils.isEmpty(fileType) ? "jpg" : fileType.toLowerCase();
        if (!StringUtils.isEmpty(name)) {
            url = FileUtils.getFileName(name);
        }
        return url + getDownLoadFileTime() + "." + extension;
    }

    private int calculateProgress(long finished, long total, int max) {
        // Integer division truncates. Example: 450 of 1000 bytes with max 90 gives 40500 / 1000 =
        // 40. Callers skip this when total is 0.
        return (int) (finished * max / total);
    }

    private void setProgress(ProgressData data, ProgressPieView view, boolean needDecrypt) {
        // Sets the value at once; animateProgress below passes false to animate it instead.
        updateProgress(data, view, needDecrypt, true);
    }

    private void animateProgress(ProgressData data, ProgressPieView view, boolean needDecrypt) {
        updateProgress(data, view, needDecrypt, false);
    }

    /**
     * 更新进度，需要解密时下载进度最多显示到90
     *
     * @param setDirectly 是否直接设置进度，否则以动画方式更新
     */
    private void updateProgress(ProgressData data, ProgressPieView view, boolean needDecrypt, boolean setDirectly) {
        // A missing view is only logged; missing data resets the pie to 0.
        if (view == null) {
            LogUtils.error("ChannelUrlTouchImageView", "setProgress progressPieView  ->error");
            return;
        }
        int progress = 0;
        if (data == null) {
            LogUtils.error("ChannelUrlTouchImageView", "setProgress progressData  ->error");
            view.setProgress(0);
            return;
        }
        long totalByteLen = data.getmTotalByteLen();
        long finishedByteLen = data.getmFinishedByteLen();
        LogUtils.debug("ChannelUrlTouchImageView",
                "setProgress totalByte = " + totalByteLen + " finishedByteLen = " + finishedByteLen);
        // A total of 0 leaves progress at 0 instead of dividing by zero.
        if (totalByteLen != 0L) {
            progress = calculateProgress(finishedByteLen, totalByteLen, needDecrypt ? 90 : 100);
        }
        LogUtils.debug("ChannelUrlTouchImageView", "setProgress progress = " + progress);
        // A progress of 0 is always set directly, even in animate mode, so a reset jumps to empty
        // without an animation.
        if (progress > 0 && !setDirectly) {
            view.animateProgress(progress);
        } else {
            view.setProgress(progress);
        }
    }
}
