/*
 * Shows one video inside a layout, with a seek bar, a play button, a centre play button, a preview
 * image and top and bottom bars, and reports playback to an optional listener. Playback begins in
 * playVideo: when the player is not playing and sits at position 0, it prepares the file through
 * prepareVideo, whose prepared callback either starts the video or, if paused meanwhile, only
 * seeks back to the saved position. Otherwise playVideo resumes the existing player in place. The
 * fields isPause and seekPosition are shared by pause, prepare, seek-complete and completion
 * handling. A Handler tick refreshes the progress every 100 ms while playing, and a delayed
 * runnable hides the bars. Touches either post a long-press runnable after one second or toggle
 * the bars.
 */
package com.nordevan.pellaro.view.smallvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.ClickUtil;
import com.nordevan.pellaro.utils.ImageLoadUtil;
import com.nordevan.pellaro.utils.LogUtil;
import com.nordevan.pellaro.utils.ScreenUtil;
import com.nordevan.pellaro.utils.TimeUtil;
import com.nordevan.pellaro.utils.ToastUtil;
import com.nordevan.pellaro.view.progress.ProgressPieView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 小视频播放器控件
 */
public class VideoPlayerView extends RelativeLayout {

    private static final String TAG = "VideoPlayerView";

    private RelativeLayout videoContainer;
    /**
     * Package-private, so other code in this package can reach the player directly; this class
     * sizes it, starts it, pauses it and polls it.
     */
    FullScreenVideoView videoView;
    private ImageView playButton;
    private TextView durationTip;
    private TextView playTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private ImageView previewImage;
    private ImageView centerPlayButton;
    private ProgressBar progressBar;

    protected ProgressPieView loadingPie;

    protected VideoPlayStateListener playStateListener;//回调播放状态
    protected BottomBarShowOrHideListener bottomBarListener;//底部导航条显示与隐藏的监听

    /**
     * Saved position in milliseconds. pauseVideo and each progress tick refresh it, onPrepared
     * seeks to it when paused, and completion resets it to 0.
     */
    private int seekPosition;//seek尺的位置
    /**
     * Both paths are kept so resumeCurrentVideo and reloadPreview can reuse them later without the
     * caller passing them again.
     */
    private String filePath;
    private String previewPath;

    /**
     * When false, toggleBottomBar hides the bottom bar without animation and a tap goes to
     * onSingleTap instead of toggling the bars.
     */
    private boolean progressEnabled = true;//是否显示进度条，默认显示
    private boolean enabledFlag = true;
    private boolean topOperateBarEnabled = true;//是否允许操作栏显示
    /**
     * Set by pauseVideo, pausePlayback and completion. Cleared by prepareVideo and playVideo. Read
     * when preparing, on seek complete and on render start.
     */
    private boolean isPause;//当前视频是否暂停中
    /**
     * Start point of the current touch. ACTION_MOVE measures its distance from here to decide
     * whether the pending long press is cancelled.
     */
    private float downX, downY;
    private int downXInt, downYInt;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so initView runs exactly once whichever constructor
     * inflated the view.
     */
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view itself, so each lookup below searches
        // the newly added children.
        final View view = inflater.inflate(R.layout.view_video_player_layout, this, true);
        videoContainer = view.findViewById(R.id.rl_video);
        videoView = view.findViewById(R.id.id_videoview);
        bottomBar = view.findViewById(R.id.id_bottom_layout);
        playButton = view.findViewById(R.id.id_play_btn);
        playTimeText = view.findViewById(R.id.id_play_time);
        totalTimeText = view.findViewById(R.id.id_total_time);
        seekBar = view.findViewById(R.id.id_seekbar);
        previewImage = view.findViewById(R.id.id_iv_video_preview);
        centerPlayButton = view.findViewById(R.id.id_iv_center_start_play);
        progressBar = view.findViewById(R.id.id_pb_progress);
        loadingPie = view.findViewById(R.id.pv_load);
        durationTip = view.findViewById(R.id.video_duration_more_than_tip);
        topOperatingBar = view.findViewById(R.id.layout_top_operating_bar);
        closeImage = view.findViewById(R.id.iv_close);
        operatingImage = view.findViewById(R.id.ic_operating);
        // Must run after every lookup above, because each listener dereferences those fields.
        bindListeners();
    }

    private void bindListeners() {
        videoView.requestFocus();
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        /**播放按钮点击事件*/
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom bar button works as a toggle, and it resumes through
                // playVideo(filePath) so the saved path is reused.
                if (videoView.isPlaying()) {
                    pauseVideo();
                } else {
                    resumeCurrentVideo();
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.log(TAG, "onCompletion:mFullScreenVideoView.setOnCompletionListener:onCompletion");
                // Resets the saved position to 0 and marks the player paused before the UI is put
                // back to its start state.
                resetPlaybackState(mp);
                playButton.setImageResource(R.drawable.icon_videoplayinseekbar);
                playTimeText.setText("00:00"); // 开始播放时间
                seekBar.setProgress(0);
                setCenterPlayVisible(true);
                notifyVideoEnd();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also fire the
                // completion listener. The user gets a toast, and the preview is shown again from
                // the stored paths.
                LogUtil.log(TAG, "onError:what = " + what + " extra =" + extra);
                ToastUtil.show(R.string.small_video_play_failed);
                videoView.stopPlayback();
                //显示文件预览
                reloadPreview();
                return true;
            }
        });
        videoView.setOnTouchListener(touchListener);
        centerPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick(250)){//快速连续点击
                    return;
                }
                // Routed through the public onPlayButtonClick, so an override of that method
                // changes what the centre button does.
                onPlayButtonClick();
            }
        });
        videoContainer.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogUtil.debug(TAG,"TouchTest onLongClick");
                // Returning true consumes the long click, so no ordinary click is delivered
                // afterwards.
                onLongPress();
                return true;
            }
        });
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log(TAG,"click mCloseImageView");
                onCloseClick();
            }
        });
        operatingImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log(TAG,"click mOperatingImageView");
                // The operating icon calls the same onLongPress hook as a real long press, so both
                // share one handler.
                onLongPress();
            }
        });
    }

    /**
     * 设置是否显示底部导航条
     *
     * @param isCanShow 是否可以显示
     */
    final void setBottomBarViewable(boolean isCanShow) {
        // bottomBar is set in initView; the guard only logs and returns. The listener is notified
        // on every call, even when the visibility does not change.
        if (bottomBar == null) {
            LogUtil.log(TAG, "setBottomBarViewable mBottomBar is null>error!");
            return;
        }
        bottomBar.setVisibility(isCanShow ? VISIBLE : GONE);
        if (bottomBarListener != null) {
            bottomBarListener.onBottomBarVisibilityChanged(isCanShow);
        }
    }

    /**
     * Does nothing in this class; the close icon's click lands here.
     */
    public void onCloseClick() {
        //空实现
    }

    /**
     * No-op base, so the anonymous listener in toggleBottomBar only has to override
     * onAnimationEnd.
     */
    private class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * 底部进度条seek拖动事件
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only drags seek. The progress ticks also call setProgress, and without this check
            // each tick would seek the player.
            if (fromUser) {
                //根据拖动的进度改变视频的播放位置
                int seekTime = (progress * videoView.getDuration()) / 100;
                videoView.seekTo(seekTime);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //拖动时不自动隐藏底部导航条
            progressHandler.removeCallbacks(hideBarRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            progressHandler.postDelayed(hideBarRunnable, 5000);
        }
    };


    /**
     * 进度消息
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // Message 1 is the progress tick. Message 2 updates both bars the same way
            // hideBarRunnable does.
            switch (msg.what) {

                case 1:
                    // Refreshed on every tick, so a pause or re-prepare sees a recent position
                    // even if pauseVideo was not the last caller.
                    seekPosition = videoView.getCurrentPosition();
                    if (videoView.getCurrentPosition() >= 0) {
                        playTimeText.setText(formatTime(videoView.getCurrentPosition()));
                        int duration = videoView.getDuration();
                        int dp = 0;
                        // Before a duration is known, getDuration is not positive; the guard
                        // leaves the progress at 0 instead of dividing by it.
                        if (duration > 0) {
                            // Example: position 30000 and duration 120000 give 30000 * 100 /
                            // 120000 = 25 percent.
                            dp = (videoView.getCurrentPosition() * 100) / duration;
                        }
                        seekBar.setProgress(dp);
                        // Within the last 100 ms the display snaps back to the start. With a
                        // duration of 60000, a position of 59950 shows 00:00 and progress 0.
                        if (videoView.getCurrentPosition() > videoView.getDuration() - 100) {
                            playTimeText.setText("00:00"); // 开始播放时间
                            seekBar.setProgress(0);
                        }
                        // The buffered share of the file is drawn as secondary progress in the
                        // same 0 to 100 scale.
                        seekBar.setSecondaryProgress(videoView
                                .getBufferPercentage());
                    } else {
                        LogUtil.log(TAG, "mHandler mFullScreenVideoView.getCurrentPosition()<0 msg=1:progress=0");
                        playTimeText.setText("00:00"); // 开始播放时间
                        seekBar.setProgress(0);
                    }

                    // The tick reschedules itself only while playing, so it stops after a pause or
                    // at completion. Each start path sends a fresh message 1 to restart it.
                    if (videoView.isPlaying()) {
                        progressHandler.sendEmptyMessageDelayed(1, 100);
                    }
                    break;

                case 2:
                    updateTopOperateBar();
                    toggleBottomBar();
                    break;

                default:
                    break;

            }

        }

    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            final float xY = motionEvent.getX();
            final float yY = motionEvent.getY();
            LogUtil.debug(TAG, "TouchTest onTouch");

            switch (motionEvent.getAction()) {
                // Returning true on DOWN keeps this view receiving the rest of the gesture. If
                // nothing removes the runnable first, onLongPress fires after 1000 ms.
                case MotionEvent.ACTION_DOWN:
                    LogUtil.debug(TAG, "TouchTest mTouchListener ACTION_DOWN");
                    downX = xY;
                    downY = yY;
                    downXInt = (int) xY;
                    downYInt = (int) yY;
                    handler.postDelayed(longPressRunnable, 1000);
                    return true;
                case MotionEvent.ACTION_UP:
                    LogUtil.debug(TAG, "TouchTest mTouchListener ACTION_UP");
                    // Clears the start point. If progress is disabled, the tap goes to
                    // onSingleTap; otherwise both bars update. Either way, control falls through
                    // to cancel the long press.
                    downX = 0;
                    downY = 0;
                    downXInt = 0;
                    if (!isProgressEnabled()) {
                        onSingleTap(view);
                        break;
                    }
                    updateTopOperateBar();
                    toggleBottomBar();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //移动超过阈值时移除长按事件
                    float distanceBetween = (float) distanceBetween(downX, downY, xY, yY);
                    LogUtil.debug(TAG, "TouchTest mTouchListener ACTION_MOVE distanceBetween == " + distanceBetween);
                    // Example: from (100,100) to (106,108) the distance is exactly 10, so the long
                    // press stays pending; at (106,109) it is about 10.44 and the long press is
                    // cancelled.
                    if (distanceBetween > 10) {
                        break;
                    }
                    return false;
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    return false;
            }
            // Reached only by UP, CANCEL or a move beyond 10 px. Each of these removes the pending
            // long press.
            handler.removeCallbacks(longPressRunnable);
            return false;
        }
    };



    /**
     * Straight-line distance between two points in pixels.
     */
    private double distanceBetween(double fromX, double fromY, double toX, double toY) {
        return Math.sqrt(Math.pow((toX - fromX), 2) + Math.pow((toY - fromY), 2));
    }

    private String formatTime(long millSec) {
        //换算成秒
        long newSec = TimeUtil.toSeconds((int) millSec) * 1000;
        // The pattern mm:ss has no hours field, so longer times wrap. For example, 3725000 ms
        // shows as 02:05.
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        // 按时长格式化，不受本地时区偏移影响
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(newSec));
    }

    protected void startPlayback(String videoPath) {
        // playVideo reaches prepareVideo through this method, so overriding it changes the
        // full-prepare path.
        prepareVideo(videoPath);
    }

    public void prepareVideo(String videoPath) {
        this.filePath = videoPath;
        // Playback starts asynchronously. This method only sets up the path and the UI, and clears
        // isPause; the prepared callback below does the rest.
        setCenterPlayVisible(false);
        setBottomBarViewable(isProgressEnabled());
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoPath);
        videoView.requestFocus();
        isPause = false;//不处于暂停状态
        videoView
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        LogUtil.log(TAG, "onPrepared:entry!");
                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                            @Override
                            public boolean onInfo(MediaPlayer mpr, int what, int extra) {

                                // 开始渲染视频画面时隐藏预览图
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    LogUtil.log(TAG, "onPrepared->onInfo:MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START!");
                                    // When rendering starts, the background is made transparent
                                    // and the preview is hidden. Playing state is reported here
                                    // rather than when start is called.
                                    videoView.setBackgroundColor(0x00000000);
                                    previewImage.setVisibility(View.GONE);
                                    notifyPlayingState(!isPause);//暂停时为false,否则为true
                                    return true;
                                }
                                return false;
                            }
                        });
                        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                LogUtil.log(TAG, "onPrepared:onSeekComplete!");
                                // This listener is registered only after prepare, so seeks made
                                // before the first prepare do not reach handleSeekComplete.
                                handleSeekComplete(mp);

                            }

                        });
                        LogUtil.log(TAG, "onPrepared:isPause = " + isPause);
                        // isPause can become true between prepareVideo and this callback, for
                        // example through pausePlayback. In that case the player only seeks to the
                        // saved position, and handleSeekComplete decides whether to resume or just
                        // refresh the progress once.
                        if (isPause) {
                            videoView.seekTo(seekPosition);
                        } else {
                            // The view is sized to the screen width and keeps the source aspect
                            // ratio. A screen width of 1080 with a 1920x1080 source gives a height
                            // of 1080 * 1080 / 1920 = 607.
                            final int videoWidth = ScreenUtil.getScreenWidth(getContext());

                            int videoSourceWidth = mp.getVideoWidth();
                            // 视频源高度
                            int videoSourceHeight = mp.getVideoHeight();
                            videoView.setVideoWidth(videoWidth);
                            // When the source width is 0, as with a stream that has no video
                            // track, the height is left unchanged rather than dividing by zero.
                            if (videoSourceWidth > 0) {
                                videoView.setVideoHeight((videoWidth * videoSourceHeight) / videoSourceWidth);
                            }
                            // 开始播放
                            videoView.start();
                            isPause = false;//播放中
                            // Removing before posting leaves only one pending auto-hide.
                            progressHandler.removeCallbacks(hideBarRunnable);
                            progressHandler.postDelayed(hideBarRunnable, 5000);
                            totalTimeText.setText(formatTime(videoView.getDuration()));//设置视频长度
                            // The first progress tick comes 500 ms after start; after that, ticks
                            // come every 100 ms while playing.
                            progressHandler.sendEmptyMessageDelayed(1, 500);
                        }

                    }
                });
    }

    public void handleSeekComplete(MediaPlayer mp) {
        LogUtil.log(TAG, "seekComplete:isPause=" + isPause);
        // When paused, one tick after 200 ms redraws the seek position, and it does not repeat
        // because the player is not playing. Otherwise playback resumes through playVideo.
        if (isPause) {
            progressHandler.sendEmptyMessageDelayed(1, 200);
        } else {
            resumeCurrentVideo();
        }
    }

    /**
     * 设置文件预览
     */
    public void showPreview(String filePath, String previewPath) {
        // Both paths are stored for reloadPreview. setPreviewVisible hides the video view, and the
        // image comes from the preview path first, then from a frame of the video file.
        this.filePath = filePath;
        this.previewPath = previewPath;
        setCenterPlayVisible(true);
        setPreviewVisible(true);
        if (!TextUtils.isEmpty(previewPath)) {
            ImageLoadUtil.loadImage(previewImage, previewPath);
        } else if (!TextUtils.isEmpty(filePath)) {
            ImageLoadUtil.loadVideoFrame(previewImage, filePath);
        } else {
            LogUtil.debug(TAG, "showPreViewState:filePath is null>error!");
        }
    }

    /**
     * 重新加载预览图
     */
    private void reloadPreview() {
        // Used after a playback error to bring back the preview that was shown before playing.
        showPreview(filePath, previewPath);
    }

    public boolean getFullVideoisPlaying() {
        // Same result as isPlaying.
        return videoView.isPlaying();
    }

    /**
     * local video,真正播放
     */
    public void playVideo(String videoPath) {
        isPause = false;//设置为可播放状态
        setCenterPlayVisible(false);
        playButton.setImageResource(R.drawable.icon_videopauseinseekbar);
        // This reads the player's live position, not the saved one, and overwrites seekPosition
        // with it.
        seekPosition = videoView.getCurrentPosition();
        // A position of 0 while not playing is taken as "not started", which runs a full prepare.
        // Otherwise the existing player resumes in place.
        if (seekPosition == 0 && !videoView.isPlaying()) {
            startPlayback(videoPath);//播放前准备
        } else {
            // On resume the listener hears "playing" at once, while the prepare path reports it
            // only when rendering starts.
            videoView.start();
            progressHandler.sendEmptyMessageDelayed(1, 200);//通知进度更新
            notifyPlayingState(true);
        }

    }

    private void resumeCurrentVideo() {
        // Always uses the stored filePath, which prepareVideo or showPreview set.
        playVideo(filePath);//resume start
    }

    /**
     * 设置进度条是否显示,由定时器控制
     */
    private Runnable hideBarRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 5 s after the bar is shown or a drag ends. Both calls toggle, so a bar that
            // is showing gets hidden.
            updateTopOperateBar();
            toggleBottomBar();
        }
    };

    /**
     * Only completion calls this. The player argument is not read.
     */
    public void resetPlaybackState(MediaPlayer mp) {
        seekPosition = 0;
        isPause = true;
    }

    /**
     * A full pause: it saves the position, shows the centre button, switches the icon and notifies
     * the listener. The progress ticks stop on their own.
     */
    public void pauseVideo() {
        videoView.pause();
        isPause = true;
        seekPosition = videoView.getCurrentPosition();
        setCenterPlayVisible(true);
        playButton.setImageResource(R.drawable.icon_videoplayinseekbar);
        notifyPlayingState(false);
    }


    /**
     * 视频播放监听
     */
    public interface VideoPlayStateListener {
        /**
         * onPlayingChanged fires on render start, resume and pauseVideo. onVideoEnd fires on
         * completion.
         */
        void onVideoStart();

        void onVideoEnd();

        void onPlayingChanged(boolean isPlaying);
    }

    public void pausePlayback() {
        // Only pauses and sets the flag, with no UI change, no listener call and no saved
        // position. If a prepare is still pending, onPrepared then seeks instead of starting.
        videoView.pause();
        isPause = true;
    }

    public void setmIsCanShowProgress(boolean bottomViewEnable) {
        // The flag is applied right away, so the bottom bar shows or hides immediately.
        progressEnabled = bottomViewEnable;
        setBottomBarViewable(isProgressEnabled());
    }

    public boolean isProgressEnabled() {
        return progressEnabled;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    protected void notifyVideoStart() {
        if (playStateListener != null) {
            playStateListener.onVideoStart();
        }
    }

    protected void notifyVideoEnd() {
        if (playStateListener != null) {
            playStateListener.onVideoEnd();
        }
    }

    protected void notifyPlayingState(boolean isPlaying) {
        LogUtil.log(TAG, "callPlayingState:entry!");
        if (playStateListener != null) {
            playStateListener.onPlayingChanged(isPlaying);
        }
    }

    /**
     * 设置是否显示中间播放按钮
     *
     * @param visible 是否显示
     */
    public void setCenterPlayVisible(boolean visible) {
        centerPlayButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置预览图是否显示
     *
     * @param visible 是否显示
     */
    public void setPreviewVisible(boolean visible) {
        // The preview and the video view are always shown one at a time, never together.
        if (visible) {
            previewImage.setVisibility(VISIBLE);
            videoView.setVisibility(GONE);
        } else {
            previewImage.setVisibility(GONE);
            videoView.setVisibility(VISIBLE);
        }
    }

    public void setProgressBarVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDurationTipVisible(boolean visible) {
        durationTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onPlayButtonClick() {
        // Public hook behind the centre button. By default it resumes with the stored path.
        resumeCurrentVideo();//resume start
    }

    public void onSingleTap(View v) {
        //空实现
    }

    public boolean getIsPauseState() {
        // Reflects the flag, not the player, so it stays true after completion until the next play
        // or prepare.
        return isPause;
    }

    public int getVideoSeek() {
        // The player's live position, which can differ from the saved seekPosition.
        return videoView.getCurrentPosition();
    }

    public VideoPlayStateListener getmVideoPlayStateListener() {
        return playStateListener;
    }

    public void onLongPress() {
        //空实现
    }

    public void setCanShowTopOperateBar(boolean canShowTopOperateBar) {
        this.topOperateBarEnabled = canShowTopOperateBar;
        // Applied immediately, and updateTopOperateBar toggles. If the bar is showing when this is
        // enabled, it gets hidden.
        updateTopOperateBar();
    }

    /**
     * 展示或隐藏顶部的操作栏
     */
    private void updateTopOperateBar() {
        LogUtil.log(TAG, "showOrHideTopOperateBar");
        boolean shouldShow = canShowTopOperateBar();
        // isShown is false if this bar or any ancestor is not visible or not attached. When
        // allowed, the bar therefore alternates between shown and hidden on each call.
        int visible = shouldShow && !topOperatingBar.isShown() ? View.VISIBLE : View.GONE;
        topOperatingBar.setVisibility(visible);
    }

    protected boolean canShowTopOperateBar() {
        // Subclasses can add conditions here; by default it returns only the flag.
        return topOperateBarEnabled;
    }

    /**
     * 以动画显示或隐藏底部导航条
     */
    private void toggleBottomBar() {

        if (!progressEnabled) {
            // When progress is disabled, any toggle just hides the bar, without animation.
            setBottomBarViewable(false);
            return;
        }

        if (bottomBar.getVisibility() == View.VISIBLE) {
            // The pending auto-hide is cancelled before the leave animation starts. The bar
            // becomes GONE, and the listener is told, only when the animation ends.
            progressHandler.removeCallbacks(hideBarRunnable);
            bottomBar.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(
                    getContext(), R.anim.option_leave_from_bottom);
            animation
                    .setAnimationListener(new VideoPlayerView.EmptyAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            setBottomBarViewable(false);
                        }
                    });
            bottomBar.startAnimation(animation);

        } else {
            // Shown at once, then animated in, with a fresh 5 s auto-hide in place of any earlier
            // one.
            setBottomBarViewable(true);
            bottomBar.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(
                    getContext(), R.anim.option_entry_from_bottom);
            bottomBar.startAnimation(animation);
            progressHandler.removeCallbacks(hideBarRunnable);
            progressHandler.postDelayed(hideBarRunnable, 5000);
        }
    }

    public void setBottomBarShowOrHideListener(BottomBarShowOrHideListener bottomBarShowOrHideListener) {
        this.bottomBarListener = bottomBarShowOrHideListener;
    }


    public void setmVideoPlayStateListener(VideoPlayStateListener stateListener) {
        playStateListener = stateListener;
    }


    public void setmFullScreenVideoViewBackgroundDrawable(Drawable background) {
        // The info listener replaces this with a transparent colour once rendering starts, so it
        // only covers the view until the first frame.
        videoView.setBackgroundDrawable(background);
    }


    /**
     * 底部进度条显示与隐藏的监听
     */
    public interface BottomBarShowOrHideListener {

        /**
         * 底部进度条显示与隐藏状态发生变化
         */
        void onBottomBarVisibilityChanged(boolean visibility);
    }

    /**
     * Carries only longPressRunnable, posted on touch down. It runs on the looper of the thread
     * that built this view.
     */
    public Handler handler = new Handler();
    private LinearLayout topOperatingBar;
    private ImageView closeImage;
    private ImageView operatingImage;
    /**
     * Fires onLongPress unless UP, CANCEL or a move beyond 10 px removes it within the 1000 ms
     * delay.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.debug(TAG, "TouchTest mLongPressed ->run");
            onLongPress();
        }
    };
    /**
     * Declared after the methods, but as a field it is still set by initView before any listener
     * can use it.
     */
    private RelativeLayout bottomBar;

}
