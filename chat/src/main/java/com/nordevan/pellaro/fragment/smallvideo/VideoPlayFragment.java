/*
 * Shows a freshly captured video or photo from a file path and lets the user keep or discard it,
 * reporting the choice through VideoSelectListener. The path and type come from a constructor or,
 * after recreation, from the bundle that onSaveInstanceState fills; onCreateView restores them
 * before initViews reads mediaType to set up either the VideoView or the ImageView. The use button
 * leads to useVideo, which registers the file with the media scanner and passes the path to the
 * listener. The cancel button leads to discardFile, which deletes the file off the main thread and
 * notifies the listener.
 */
package com.nordevan.pellaro.fragment.smallvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;

import java.util.concurrent.Callable;

public class VideoPlayFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "VideoPlayFragment";
    private static final String STATE_MEDIA_PATH = "media_path";
    private static final String STATE_MEDIA_TYPE = "media_type";
    private static final String STATE_POSITION = "position";
    private TextView cancelButton;
    private TextView useButton;
    private String mediaPath;
    /**
     * Any other value makes initViews load nothing, yet useVideo treats every non-zero value as a
     * photo.
     */
    private int mediaType;//0 video 1 photo
    private VideoView videoView;
    private ImageView photoView;
    private VideoSelectListener listener;
    /**
     * Shared across onError calls and never reset, so at most two reloads happen for the life of
     * this instance.
     */
    private int errorRetryCount = 0;
    private int position;

    public VideoPlayFragment() {
    }

    /**
     * The framework recreates fragments through the empty constructor, so of these arguments only
     * the path, type and position come back, through the saved bundle.
     */
    @SuppressLint("ValidFragment")
    public VideoPlayFragment(String mediaPath, int mediaType, int position, VideoSelectListener listener) {
        this.mediaPath = mediaPath;
        this.mediaType = mediaType;
        this.position = position;
        this.listener = listener;
    }

    @SuppressLint("ValidFragment")
    public VideoPlayFragment(String mediaPath, int mediaType, VideoSelectListener listener) {
        this.mediaPath = mediaPath;
        this.mediaType = mediaType;
        this.listener = listener;
    }


    private void initViews(View view) {
        videoView = view.findViewById(R.id.video_play);
        photoView = view.findViewById(R.id.photo_play);
        cancelButton = view.findViewById(R.id.video_cancel);
        useButton = view.findViewById(R.id.video_use);
        cancelButton.setOnClickListener(this);
        useButton.setOnClickListener(this);
        if (mediaType == 0) {//视频
            videoView.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
            // Playback starts only once the source is prepared, so the setVideoURI call at the end
            // of this branch triggers the first start.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }
            });
            // Restarting on completion makes the preview loop until the fragment goes away.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //循环播放
                    videoView.start();
                }
            });
            // Every error shows the failure toast, but only the first two also reset the player
            // and load the same URI again, which leads back to onPrepared; with errorRetryCount
            // going 0 to 1 to 2, a third error only logs and toasts. Returning true marks the
            // error as handled, so VideoView shows no error dialog of its own.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.e(TAG, "what = " + what + " extra =" + extra);
                    ToastUtils.show(R.string.small_video_play_failed);
                    if (errorRetryCount < 2) {
                        errorRetryCount++;
                        mp.reset();
                        videoView.stopPlayback();
                        videoView.setVideoURI(Uri.parse(mediaPath));
                    }
                    return true;
                }
            });
            videoView.setVideoURI(Uri.parse(mediaPath));
        } else if (mediaType == 1) {//图片
            videoView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            // If decoding runs out of memory, one more decode is tried after asking for a garbage
            // collection.
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);
                photoView.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                try {
                    System.gc();
                    Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);
                    photoView.setImageBitmap(bitmap);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void discardFile() {
        // Deletion runs on the Bolts background executor and is not awaited, so onDiscard can fire
        // before the file is actually gone.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                FileUtils.deleteFile(mediaPath);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
        if (listener != null) {
            listener.onDiscard();
        }
    }


    public void useVideo() {
        final Activity activity = getActivity();
        // When the fragment is detached or its activity is finishing, nothing is scanned and the
        // listener is not called.
        if (activity != null && !activity.isFinishing()) {
            FileUtils.scanMediaFile(getContext(), mediaPath);
            if (mediaType == 0) {//视频
                // The duration is read only for logging. Release sits in finally so the retriever
                // is freed even if setDataSource throws, but that exception still leaves this
                // method before the listener is called.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(mediaPath);
                    String sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    LogUtils.d(TAG, "useVideo:duration=" + sDuration);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.onVideoSelected(mediaPath);
                }
            } else {//图片
                if (listener != null) {
                    listener.onPhotoSelected(mediaPath);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_use:
                useVideo();
                break;
            case R.id.video_cancel:
                discardFile();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_play, container, false);
        // Saved values override the fields because a recreated instance comes through the empty
        // constructor with a null path.
        if (savedInstanceState != null) {
            mediaPath = savedInstanceState.getString(STATE_MEDIA_PATH);
            mediaType = savedInstanceState.getInt(STATE_MEDIA_TYPE);
            position = savedInstanceState.getInt(STATE_POSITION);
        }
        initViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones onCreateView reads back, so the three must stay in
        // step.
        super.onSaveInstanceState(outState);
        outState.putString(STATE_MEDIA_PATH, mediaPath);
        outState.putInt(STATE_MEDIA_TYPE, mediaType);
        outState.putInt(STATE_POSITION, position);
    }


    /**
     * The use button reports through onVideoSelected or onPhotoSelected depending on mediaType,
     * and the cancel button reports through onDiscard.
     */
    public interface VideoSelectListener {
        void onVideoSelected(String filePath);

        void onPhotoSelected(String filePath);

        void onDiscard();
    }
}
