/*
 * Wraps the base video player around one album item, so that the item's original path drives the
 * preview, the duration tip and playback. The constructor shows the preview at once, and playVideo
 * runs only when bindListeners is called. Three optional listeners, each set through its own
 * setter and null-checked before use, report centre play clicks, completion and taps on the video.
 */
package com.nordevan.pellaro.view.smallvideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.photoselector.model.LocalMedia;

import org.apache.commons.lang3.StringUtils;

public class AlbumVideoPlayerView extends VideoPlayerView {
    private LocalMedia localMedia;
    private CenterPlayClickListener centerPlayClickListener;
    private CompletionListener completionListener;
    private OnClickVideoListener clickVideoListener;


    /**
     * localMedia must not be null, because updateTopOperateBar reads its path and its duration
     * flag during construction.
     */
    public AlbumVideoPlayerView(Context context, LocalMedia localMedia) {
        super(context);
        this.localMedia = localMedia;
        updateTopOperateBar();
    }

    private void updateTopOperateBar() {
        showPreview(localMedia.getOriginalPath(), null);
        toggleBottomBar();
    }

    private void toggleBottomBar() {
        // The tip follows moreThanDuration of the media item, and it is set only once, from the
        // constructor.
        setDurationTipVisible(localMedia.moreThanDuration());
    }

    @Override
    public void onLongPress() {

    }

    @Override
    public void handleSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onSingleTap(View v) {
        super.onSingleTap(v);
        // StringUtils.isEmpty treats both null and an empty string as empty, so an item without a
        // path reports no click, although the base tap handling has already run.
        if (clickVideoListener != null && !StringUtils.isEmpty(localMedia.getOriginalPath())){
            clickVideoListener.onVideoClicked(localMedia.getOriginalPath());
        }
    }

    @Override
    public void resetPlaybackState(MediaPlayer mediaPlayer) {
        // The listener is told only after the base class has reset, and it receives the same
        // player.
        super.resetPlaybackState(mediaPlayer);
        if (completionListener != null) {
            completionListener.onCompletion(mediaPlayer);
        }
    }

    @Override
    public void prepareVideo(String url) {
        super.prepareVideo(url);
    }

    public void bindListeners() {
        playVideo(localMedia.getOriginalPath());
    }

    @Override
    public void pauseVideo() {
        super.pauseVideo();
    }


    @Override
    public void onPlayButtonClick() {
        super.onPlayButtonClick();
        if (centerPlayClickListener != null) {
            centerPlayClickListener.onClick();
        }
    }

    public void setCenterPlayClickListener(CenterPlayClickListener centerPlayClickListener) {
        this.centerPlayClickListener = centerPlayClickListener;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public interface CenterPlayClickListener {
        void onClick();
    }


    public interface CompletionListener {
        void onCompletion(MediaPlayer mediaPlayer);
    }

    public void setOnClickVideoListener(OnClickVideoListener listener){
        this.clickVideoListener = listener;
    }

    public interface OnClickVideoListener{
        void onVideoClicked(String lockFilePath);
    }
}
