package com.branetix.qrcode.a;

import android.content.Context;
import android.hardware.Camera;

import com.branetix.qrcode.camera.CameraManager;

/**
 * The app's one camera (the scanner's CameraManager): getInstance(ctx) the instance, clearInstance() drop it,
 * toggleTorch()/turnOnTorch()/turnOffTorch() the torch, setQrCodeMode()/setDocumentMode() QR code / document mode;
 * the surface, preview and focus are CameraManager's.
 */
public class ScanCameraManager extends CameraManager {

    private static ScanCameraManager instance;

    /** Receives preview frames (NV21 data with the preview size). */
    public interface PreviewFrameCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    private long lastFrame;

    private ScanCameraManager(Context context) {
        super(context);
    }

    public static synchronized ScanCameraManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScanCameraManager(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    /** Drops the instance (after the camera was closed). */
    public static synchronized void clearInstance() {
        instance = null;
    }

    public void toggleTorch() {
        setTorch(!isTorchOn());
    }

    public void turnOnTorch() {
        setTorch(true);
    }

    public void turnOffTorch() {
        setTorch(false);
    }

    public void setQrCodeMode() {
        setMode(MODE_QR_CODE);
    }

    public void setDocumentMode() {
        setMode(MODE_DOCUMENT);
    }

    /** Hands preview frames to callback, at most one every intervalMs. */
    public synchronized void setPreviewFrameCallback(final PreviewFrameCallback callback, final int intervalMs) {
        if (camera == null) {
            return;
        }
        lastFrame = 0;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                long now = System.currentTimeMillis();
                if (callback == null || data == null || now - lastFrame < intervalMs) {
                    return;
                }
                lastFrame = now;
                try {
                    Camera.Size size = cam.getParameters().getPreviewSize();
                    callback.onPreviewFrame(data, size.width, size.height);
                } catch (RuntimeException ignored) {
                }
            }
        });
    }

    /** Stops handing preview frames. */
    public synchronized void clearPreviewFrameCallback() {
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
    }

    /** Takes a picture; with no preview, jpeg gets no picture (nor a camera if none opens) at once; its caller frees the scanner. */
    public synchronized void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback jpeg) {
        if (camera == null || !previewing) {
            openCamera();
            jpeg.onPictureTaken(null, camera);
            return;
        }
        camera.takePicture(shutter, null, jpeg);
        previewing = false;
    }
}
