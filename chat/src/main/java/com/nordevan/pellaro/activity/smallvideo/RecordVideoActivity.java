/*
 * Shows a full-screen camera preview and captures either a photo or a short video, then returns
 * the chosen file's path to the caller. The camera is opened from surfaceCreated or onResume. On
 * the record button, onRecordStart starts a MediaRecorder on the unlocked camera, and onRecordEnd
 * either stops that recording or, if none is running, takes a picture. A saved capture goes to
 * showMediaPreview, which releases the camera and shows VideoPlayFragment; its callbacks either
 * finish with a result or discard and reopen the camera. The fields camera, mediaRecorder,
 * isRecording, previewShown and videoPath are shared by all of these steps, and onPause and
 * surfaceDestroyed stop any recording and free the camera.
 */
package com.nordevan.pellaro.activity.smallvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.fragment.smallvideo.VideoPlayFragment;
import com.nordevan.pellaro.smallvideo.SizeSurfaceView;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.smallvideo.RecordStartView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 拍摄页面：相机预览，轻点拍照，按住录制小视频；拍完在VideoPlayFragment中预览，选择使用后返回。
 * 结果码 1001 为照片，1002 为视频，路径用 {@link #getResultPath(Intent)} 读取；返回或放弃时为 RESULT_CANCELED.
 */
public class RecordVideoActivity extends BaseActivity implements SurfaceHolder.Callback, RecordStartView.RecordButtonListener,
        VideoPlayFragment.VideoSelectListener {

    private static final String TAG = "RecordVideoActivity";
    /**
     * Passed to setResult by finishWithResult, so the caller can tell a photo from a video and
     * then read the path with getResultPath.
     */
    public static final int RESULT_PHOTO = 1001;
    public static final int RESULT_VIDEO = 1002;
    private static final String EXTRA_RESULT_PATH = "result_path";
    /**
     * 小视频最长录制时间（毫秒）.
     */
    private static final int MAX_RECORD_TIME = 10000;

    private SizeSurfaceView previewView;
    private RecordStartView recordButton;
    private FrameLayout previewContainer;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * Absolute path of the latest recording, set only after the recorder has started; stopRecord
     * either previews or deletes this file.
     */
    private String videoPath;
    /**
     * True only between a successful mediaRecorder.start() and stopRecord; onRecordEnd uses it to
     * tell the end of a held recording from a tap.
     */
    private boolean isRecording = false;
    /**
     * True while a capture is shown in VideoPlayFragment; openCamera checks it so surfaceCreated
     * or onResume cannot restart the camera behind the preview.
     */
    private boolean previewShown = false;

    /**
     * 打开拍摄页面.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RecordVideoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null when there is no Intent or no path extra, for example after the close button
     * sets RESULT_CANCELED without data.
     */
    public static String getResultPath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_RESULT_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(View.GONE);
        // Children are added bottom to top: preview, record button, close button, then the preview
        // container, which covers everything once it is visible.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        previewView = new SizeSurfaceView(this);
        root.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        int size = dp(80);
        recordButton = new RecordStartView(this);
        recordButton.setMaxTime(MAX_RECORD_TIME);
        recordButton.setOnRecordButtonListener(this);
        FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonLp.bottomMargin = dp(40);
        root.addView(recordButton, buttonLp);
        TextView closeView = new TextView(this);
        closeView.setText("\u2715");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        closeView.setPadding(dp(16), dp(16), dp(16), dp(16));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        previewContainer = new FrameLayout(this);
        // The container needs an id so that fragment transactions can replace and find the
        // fragment inside it.
        previewContainer.setId(View.generateViewId());
        previewContainer.setVisibility(View.GONE);
        root.addView(previewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        surfaceHolder = previewView.getHolder();
        // The camera is not opened here; surfaceCreated opens it because setPreviewDisplay needs a
        // ready surface.
        surfaceHolder.addCallback(this);
    }

    /**
     * Converts dp to pixels and truncates; for example, dp(80) at density 2.0 gives 160 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Files go under the cache dir in "capture", named like capture_<millis>.mp4, so captures made
     * in different milliseconds get different names.
     */
    private File newCaptureFile(String suffix) {
        File dir = new File(getCacheDir(), "capture");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "capture_" + System.currentTimeMillis() + suffix);
    }

    // ------------------------------------------------------------------ camera

    private void openCamera() {
        // Skips if the camera is already open, there is no holder yet, or a capture preview is on
        // screen.
        if (camera != null || surfaceHolder == null || previewShown) {
            return;
        }
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // if there is none.
            camera = Camera.open();
            if (camera == null) {
                LogUtils.error(TAG, "openCamera: no camera");
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous video focus is set only when the device lists it, because setParameters
            // rejects unsupported values.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(parameters);
            }
            Camera.Size previewSize = parameters.getPreviewSize();
            if (previewSize != null) {
                // Height and width are swapped because the display is rotated 90 degrees; a
                // 640x480 preview is passed as 480, 640 for a portrait view.
                previewView.setVideoDimension(previewSize.height, previewSize.width);
            }
            // This matches setOrientationHint(90) in onRecordStart, so the preview and the
            // recorded video share the same portrait rotation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.error(TAG, "openCamera failed:" + e);
            // Frees a half-opened camera and sets the field back to null, so the null guard lets a
            // later openCamera try again.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                // Errors from stopPreview are ignored so that release() still runs.
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            try {
                // Errors are swallowed and the field is cleared in every case, so a second call
                // does nothing.
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception ignored) {
            }
            mediaRecorder = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the surface gone, any recording stops without a preview, which deletes its file,
        // and the camera is freed.
        stopRecord(false);
        releaseCamera();
    }

    // ------------------------------------------------------------------ record button

    @Override
    public void onRecordStart() {
        // With no camera this does nothing, and isRecording stays false, so the following
        // onRecordEnd falls through to takePhoto, which also returns.
        if (camera == null) {
            return;
        }
        File file = newCaptureFile(".mp4");
        try {
            // The camera must be unlocked before MediaRecorder can use it. The setter order
            // follows the recorder's required sequence: sources before profile, output file before
            // prepare, prepare before start.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            mediaRecorder.setOrientationHint(90);
            // The recorder's own limit matches the button's maximum, both 10000 ms.
            mediaRecorder.setMaxDuration(MAX_RECORD_TIME);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Set only after start succeeds, so a failed start never leaves a path to preview or
            // delete.
            videoPath = file.getAbsolutePath();
            isRecording = true;
        } catch (Exception e) {
            LogUtils.error(TAG, "start record failed:" + e);
            // On failure the recorder is freed and the camera relocked so the preview and photos
            // keep working; isRecording stays false, so releasing the button takes a photo.
            releaseRecorder();
            try {
                camera.lock();
            } catch (Exception ignored) {
            }
            isRecording = false;
        }
    }

    @Override
    public void onRecordEnd() {
        if (isRecording) {
            stopRecord(true);
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRecordCancel() {
        LogUtils.debug(TAG, "onRecordCancel: a tap takes a photo");
    }

    /**
     * @param showPreview 是否显示录好的视频
     */
    private void stopRecord(boolean showPreview) {
        // Called from onRecordEnd, onPause and surfaceDestroyed, and clears the flag first, so
        // only the first call in a recording does the work.
        if (!isRecording) {
            return;
        }
        isRecording = false;
        boolean ok = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Released too early: no usable data.
            LogUtils.error(TAG, "stop record failed:" + e);
            ok = false;
        }
        releaseRecorder();
        if (camera != null) {
            try {
                // Takes the camera back from the recorder so it can preview or take pictures
                // again.
                camera.lock();
            } catch (Exception ignored) {
            }
        }
        // The file is kept only when stop succeeded and a preview was asked for; a recording
        // stopped by onPause is deleted.
        if (ok && showPreview && videoPath != null) {
            showMediaPreview(videoPath, 0);
        } else if (videoPath != null) {
            new File(videoPath).delete();
        }
    }

    private void takePhoto() {
        if (camera == null) {
            return;
        }
        try {
            // Only the JPEG callback is given. The preview stops after takePicture, so on a failed
            // save the callback restarts it; on success showMediaPreview releases the camera.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    String path = savePhoto(data);
                    if (path != null) {
                        showMediaPreview(path, 1);
                    } else if (camera != null) {
                        camera.startPreview();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.error(TAG, "takePicture failed:" + e);
        }
    }

    /**
     * Returns the JPEG's absolute path, or null when there are no bytes or the write fails.
     */
    private String savePhoto(byte[] data) {
        if (data == null) {
            return null;
        }
        File file = newCaptureFile(".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                // Closing in finally releases the stream even when write throws; the outer catch
                // then returns null.
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.error(TAG, "save photo failed:" + e);
            return null;
        }
    }

    /**
     * @param mediaType 0 视频，1 照片
     */
    private void showMediaPreview(String path, int mediaType) {
        // Set before releaseCamera so that no openCamera call can restart the camera while the
        // fragment is shown.
        previewShown = true;
        releaseCamera();
        previewContainer.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        // commitAllowingStateLoss avoids an exception when this runs after the activity state has
        // been saved, such as from a late picture callback.
        getSupportFragmentManager().beginTransaction()
                .replace(previewContainer.getId(), new VideoPlayFragment(path, mediaType, this))
                .commitAllowingStateLoss();
    }

    // ------------------------------------------------------------------ preview result

    @Override
    public void onVideoSelected(String filePath) {
        finishWithResult(RESULT_VIDEO, filePath);
    }

    @Override
    public void onPhotoSelected(String filePath) {
        finishWithResult(RESULT_PHOTO, filePath);
    }

    /**
     * 放弃拍好的内容，回到相机.
     */
    @Override
    public void onDiscard() {
        // Must be cleared before the openCamera call at the end, which otherwise returns at once.
        previewShown = false;
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentById(previewContainer.getId());
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        previewContainer.setVisibility(View.GONE);
        recordButton.reset();
        recordButton.setVisibility(View.VISIBLE);
        openCamera();
    }

    /**
     * The path goes into EXTRA_RESULT_PATH, which getResultPath reads on the caller's side.
     */
    private void finishWithResult(int resultCode, String path) {
        Intent result = new Intent();
        result.putExtra(EXTRA_RESULT_PATH, path);
        setResult(resultCode, result);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera released in onPause only when the surface still exists; otherwise
        // surfaceCreated opens it later.
        if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recording is stopped without a preview, so the partial file is deleted, and the camera
        // is released while the activity is paused.
        stopRecord(false);
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        // Both release methods do nothing when their field is null, so this final cleanup is
        // harmless after onPause.
        releaseRecorder();
        releaseCamera();
        super.onDestroy();
    }
}
