/*
 * Plays one channel discussion's video inside a gallery page, using a locally cached copy when one
 * exists and streaming through a cache proxy otherwise. Selecting the page, or the base view
 * asking to start playback, runs resumeCurrentVideo. That method checks the cache on a background
 * thread, then on the UI thread either plays the local path or registers a cache listener and
 * plays the proxy URL. The listener hides the progress bar once enough is buffered and records the
 * finished file in CacheStore. setData must supply the movie before any selection or playback,
 * because those paths read it directly.
 */
package com.nordevan.pellaro.smallvideo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.activity.channel.adapter.ChannelGallery;
import com.nordevan.pellaro.cache.videocache.CacheProxy;
import com.nordevan.pellaro.cache.videocache.CacheStore;
import com.nordevan.pellaro.channel.entity.Discuss;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.smallvideo.VideoPlayerView;
import com.nordevan.pellaro.view.touchgallery.TouchGalleryItem;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * 视频播放View
 * 可设置是否自动播放
 */
public class ChannelVideoPlayerWithLoaderView extends VideoPlayerView implements TouchGalleryItem {

    private Discuss.Mov movie;
    /**
     * Written by toggleBottomBar but never read in the code shown.
     */
    private boolean stopped = false;//是否已停止
    /**
     * 是否自动播放
     */
    private boolean autoPlay = true;
    //长按和关闭按钮回调
    private ChannelGallery.ChannelGalleryListener galleryViewListener;
    /**
     * Proxy URL of the last remote playback. toggleBottomBar releases it. If getProxyUrl throws,
     * the field keeps its earlier value and nothing is played.
     */
    private String cachedUrl;

    public ChannelVideoPlayerWithLoaderView(Context context) {
        super(context);
    }

    public ChannelVideoPlayerWithLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelVideoPlayerWithLoaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 本地文件不存在时，显示进度条并通过缓存代理地址播放远程视频
     */
    private void prepareAndPlay(String url) {
        // An empty url means no usable local copy, so a proxy URL for the remote file is fetched
        // and the progress bar stays visible while it buffers.
        if (TextUtils.isEmpty(url)) {
            setProgressBarVisible(true);
            try {
                cachedUrl = CacheProxy.getProxyUrl(movie.getFileUrl());
            } catch (Exception e) {
                // If the proxy cannot produce a URL, the bar is hidden again and nothing is
                // prepared.
                e.printStackTrace();
                setProgressBarVisible(false);
                return;
            }
            url = cachedUrl;
        }
        prepareVideo(url);
    }

    private void resumeCurrentVideo() {
        //检测本地文件是否存在
        Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Runs on the background executor so cache lookups and file checks stay off the UI
                // thread.
                final String rUrl = movie.getFileUrl();
                String fileUrl = CacheStore.getCachedPath(rUrl);
                // With no cache entry, any caching still running for this URL is stopped and null
                // is returned, which sends the UI step down the streaming path.
                if (TextUtils.isEmpty(fileUrl)) {
                    boolean isCaching = CacheProxy.isCaching(rUrl);
                    if (isCaching) {
                        CacheProxy.stopCaching(rUrl);
                    }
                    return null;
                }
                //若文件存在直接播放
                if (FileUtils.isFileExists(fileUrl)) {
                    return fileUrl;
                }
                // The entry points to a missing file, so it is dropped and the video is streamed
                // instead.
                CacheStore.remove(rUrl);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) throws Exception {
                        // A null or empty result selects streaming: a cache listener is registered
                        // first, and then prepareAndPlay fetches the proxy URL. A non-empty result
                        // is the local path, which is played directly.
                        String localFileUrl = task.getResult();
                        if (TextUtils.isEmpty(localFileUrl)){
                            LogUtils.error("ChannelVideoPlayerWithLoaderView","checkLocalFileAndPlay:registerCacheListener->11111!");
                            final String movieUrl = movie.getFileUrl();
                            CacheProxy.registerCacheListener(movieUrl, new CacheProxy.CacheListener() {
                                @Override
                                public void onCacheAvailable(final File file, String url, int percentsAvailable) {
                                    // Buffering at 70 percent or more hides the progress bar, so
                                    // 69 keeps it showing and 70 hides it; the check runs on every
                                    // callback.
                                    if (percentsAvailable >= 70) {
                                        setProgressBarVisible(false);
                                    }
                                    LogUtils.error("ChannelVideoPlayerWithLoaderView",
                                            "checkLocalFileAndPlay:onCacheAvailable percentsAvailable=" + percentsAvailable + " url=" + url);
                                    //若下载完成，保存在缓存中
                                    if (percentsAvailable == 100) {
                                        // When the download reaches 100 percent, the path is
                                        // stored on a background thread so the next
                                        // resumeCurrentVideo finds the local copy.
                                        Task.call(new Callable<Object>() {
                                            @Override
                                            public Object call() throws Exception {
                                                File cachedFile = new File(file.getAbsolutePath());
                                                if (cachedFile.exists()) {
                                                    CacheStore.put(movieUrl, file.getAbsolutePath());
                                                }
                                                return null;
                                            }
                                        }, Task.BACKGROUND_EXECUTOR);
                                    }
                                }

                            });
                        }
                        //播放本地文件或远程文件
                        ChannelVideoPlayerWithLoaderView.this.prepareAndPlay(localFileUrl);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 长按
     */
    @Override
    public void onLongPress() {
        if (galleryViewListener != null) {
            galleryViewListener.onLongPress(movie);
        }
    }

    /**
     * ViewPagerGallery每次下划至该item时被调用
     */
    boolean isPlayed;
    @Override
    public void onViewPagerSelectCurrentItem(int currentItem, int position) {
        LogUtils.debug("ChannelVideoPlayerWithLoaderView", "onViewPagerSelectCurrentItem:onViewPagerSelectCurrentItem!");
        if (movie == null) {
            LogUtils.error("ChannelVideoPlayerWithLoaderView", "onViewPagerSelectCurrentItem:mCurrentChatMsg is null>error!");
            return;
        }
        // Plays only the first time this page becomes current, and only when auto-play is on.
        // Otherwise the preview is shown until setmIsPlayed(false) resets the flag.
        if (currentItem == position && !isPlayed && autoPlay) {
            // The flag is set before playback starts, so later selections of the same page fall
            // through to the preview branch.
            isPlayed = true;
            resumeCurrentVideo();
        } else {
            showPreview(movie.getFileUrl(), movie.getPreUrl());
        }
    }

    @Override
    protected void startPlayback(String imagePath) {
        // The image path is ignored, and every start re-runs the local-file check.
        resumeCurrentVideo();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * 关闭按钮点击
     */
    @Override
    public void onCloseClick() {
        if (galleryViewListener != null) {
            galleryViewListener.onCloseClick(movie);
        }
    }

    /*
     * 若正在播放，点击暂停
     * 否则停止并显示预览图
     */
    @Override
    public void onPlayButtonClick() {
        // A click while playing only pauses; otherwise the proxy URL is released and the preview
        // is shown again.
        if (isPlaying()) {
            pauseVideo();
        } else {
            toggleBottomBar();
            showPreview(movie.getFileUrl(), movie.getPreUrl());
        }
    }

    @Override
    public void onPlayCompleted() {

    }

    @Override
    public boolean onScrollToNext() {
        // Always returns true whether it paused or stopped.
        if (isPlaying()) {
            pausePlayback();
        } else {
            toggleBottomBar();
        }
        return true;
    }

    @Override
    public boolean updateTopOperateBar() {
        if (isPlaying()) {
            pauseVideo();
        } else {
            toggleBottomBar();
        }
        return true;
    }

    /**
     * 隐藏进度条并释放缓存地址
     */
    public void toggleBottomBar() {
        setProgressBarVisible(false);
        stopped = true;
        // cachedUrl is never cleared, so a later call releases the same URL again.
        if (cachedUrl != null) {
            CacheProxy.release(cachedUrl);
        }
    }

    public void setData(Discuss.Mov movie) {
        this.movie = movie;
    }

    public void setGalleryViewListener(ChannelGallery.ChannelGalleryListener listener) {
        galleryViewListener = listener;
    }

    public void setmIsAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Reset this to false to let the next selection of the current page auto-play again.
     */
    public void setmIsPlayed(boolean isPlayed) {
        this.isPlayed = isPlayed;
    }
}
