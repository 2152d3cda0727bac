/*
 * Hosts the scan camera preview and drives the shared ScanCameraManager from both surface
 * callbacks and the host's lifecycle calls. The camera can open only once the surface exists:
 * onResume opens the driver on the holder and starts preview when the surface is ready, or else
 * waits and lets surfaceCreated call onResume again. The first such start is delayed by 200 ms.
 * surfaceChanged sets the display rotation, onPause stops only the preview, surfaceDestroyed
 * closes the driver, and onDestroy stops, closes and clears the shared instance;
 * CameraStateListener hears each preview start and stop.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.nordevan.pellaro.utils.LogUtils;
import com.branetix.qrcode.a.ScanCameraManager;

import java.io.IOException;

/**
 * 二维码或条形码扫码框。
 */
public class ScanSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Set only by surfaceCreated and surfaceDestroyed; it decides whether onResume opens the
     * camera now or waits for the surface.
     */
    private boolean isSurfaceCreated;

    /**
     * Only the first resume that finds a ready surface gets the 200 ms delay.
     */
    private boolean isFirstResume = true;

    private SurfaceHolder surfaceHolder;

    /**
     * Whether the last setPreviewDisplay call succeeded. startPreview runs only when this is true.
     */
    private boolean isPreviewDisplaySet;

    private Context context;

    private CameraStateListener cameraListener;

    public ScanSurfaceView(Context context) {
        this(context, null);
    }

    public ScanSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * 设置预览区域。
     * @param surfaceHolder SurfaceHolder
     */
    private void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        // Both exception types are logged here. startPreview does not run after a failure.
        isPreviewDisplaySet = false;
        try {
            // Any IOException or RuntimeException from opening leaves isPreviewDisplaySet false,
            // which skips startPreview.
            ScanCameraManager.getInstance(context.getApplicationContext()).openDriver(surfaceHolder);
            isPreviewDisplaySet = true;
        } catch (IOException ioe) {
            LogUtils.d("ScanSurfaceView", "setPreviewDisplay failed: " + ioe);
        } catch (RuntimeException e) {
            LogUtils.d("ScanSurfaceView", "setPreviewDisplay failed: " + e);
        }
    }

    /**
     * 初始化SurfaceView.
     */
    private void init() {
        LogUtils.d("ScanSurfaceView", "init");
        // Runs in the constructor, so the shared manager is configured before any openDriver call.
        ScanCameraManager.getInstance(context.getApplicationContext()).setWithoutStatusBar(false);
        //配置SurfaceHolder
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        isSurfaceCreated = false;
    }

    private void closeCamera() {
        ScanCameraManager.getInstance(context.getApplicationContext()).closeDriver();
    }

    private void startPreview() {
        ScanCameraManager.getInstance(context.getApplicationContext()).startPreview();
        if (cameraListener != null) cameraListener.onPreviewStateChanged(true);
    }

    private void stopPreview() {
        ScanCameraManager.getInstance(context.getApplicationContext()).stopPreview();
        if (cameraListener != null) cameraListener.onPreviewStateChanged(false);
    }

    /**
     * 设置摄像头预览角度。
     * @param camera Camera
     */
    public static void setCameraDisplayOrientation(Camera camera) {
        // The rotation is a fixed 90 degrees; a null camera is ignored.
        if (camera != null) camera.setDisplayOrientation(90);
    }

    public void onResume() {
        LogUtils.d("ScanSurfaceView", "onResume isSurfaceCreated=" + isSurfaceCreated);
        if (isSurfaceCreated) {
            // 首次恢复时延迟200ms再设置预览区域并开启预览
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPreviewDisplay(surfaceHolder);
                    if (isPreviewDisplaySet) startPreview();
                }
            }, isFirstResume ? 200 : 0);
            // Cleared after posting, so later resumes still post the task, but with no delay.
            isFirstResume = false;
        } else {
            // The surface is not ready yet; this re-registers the callback so surfaceCreated will
            // call onResume and open the camera.
            surfaceHolder.addCallback(this);
            //设置Surface不需要管理的缓冲区
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    public void onPause() {
        // Stops only the preview; the driver stays open until surfaceDestroyed or onDestroy closes
        // it.
        stopPreview();
    }

    public void onDestroy() {
        // The order matters: the preview stops before the driver closes, and the shared instance
        // is cleared only after it is closed.
        stopPreview();
        ScanCameraManager.getInstance(context.getApplicationContext()).closeDriver();
        // 置空全局实例
        ScanCameraManager.clearInstance();
    }

    /**
     * 设置摄像头打开成功并开启预览的回调。
     * @param cameraListener CameraStateListener
     */
    public void setCameraOpenAndPreviewListener(CameraStateListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.d("ScanSurfaceView", "surfaceChanged format=" + format + ",width=" + width + ",height=" + height);
        try {
            // The camera can be missing before the driver opens; a null is skipped and any
            // exception is only printed.
            Camera camera = ScanCameraManager.getInstance(context.getApplicationContext()).getCamera();
            setCameraDisplayOrientation(camera);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.d("ScanSurfaceView", "surfaceCreated");
        // The flag is set before calling onResume so that it takes the branch that opens the
        // camera.
        isSurfaceCreated = true;
        onResume();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.d("ScanSurfaceView", "surfaceDestroyed");
        isSurfaceCreated = false;
        // The callback is removed here; a later onResume with no surface adds it back.
        holder.removeCallback(this);
        closeCamera();
    }

    /**
     * 摄像头是否打开。
     */
    public interface CameraStateListener {
        void onPreviewStateChanged(boolean isPreview);
    }

}
