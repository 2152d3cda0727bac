package com.branetix.qrcode.a;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.branetix.qrcode.camera.CameraManager;

import java.io.IOException;

/**
 * The app's one camera (the scanner's CameraManager):
 * a(ctx) the instance, a() drop it, a(holder) preview surface, a(bool) without status bar, b() the camera,
 * e()/f()/g() torch toggle/on/off, h()/i() QR code / document mode, j() close, l()/n() start/stop preview.
 */
public class c extends CameraManager {

    private static c instance;

    /** Receives preview frames (NV21 data with the preview size). */
    public interface a_2 {
        void a(byte[] data, int width, int height);
    }

    private long lastFrame;

    private c(Context context) {
        super(context);
    }

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    /** Drops the instance (after the camera was closed). */
    public static synchronized void a() {
        instance = null;
    }

    public void a(SurfaceHolder holder) throws IOException {
        openDriver(holder);
    }

    public void a(boolean withoutStatusBar) {
        setWithoutStatusBar(withoutStatusBar);
    }

    public Camera b() {
        return getCamera();
    }

    public void e() {
        setTorch(!isTorchOn());
    }

    public void f() {
        setTorch(true);
    }

    public void g() {
        setTorch(false);
    }

    public void h() {
        setMode(MODE_QR_CODE);
    }

    public void i() {
        setMode(MODE_DOCUMENT);
    }

    public void j() {
        closeDriver();
    }

    public void l() {
        startPreview();
    }

    public void n() {
        stopPreview();
    }

    /** Hands preview frames to callback, at most one every intervalMs. */
    public synchronized void a(final a_2 callback, final int intervalMs) {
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
                    callback.a(data, size.width, size.height);
                } catch (RuntimeException ignored) {
                }
            }
        });
    }

    /** Stops handing preview frames. */
    public synchronized void k() {
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
    }

    /** Takes a picture; with no preview, jpeg gets no picture (nor a camera if none opens) at once; its caller frees the scanner. */
    public synchronized void a(Camera.ShutterCallback shutter, Camera.PictureCallback jpeg) {
        if (camera == null || !previewing) {
            openCamera();
            jpeg.onPictureTaken(null, camera);
            return;
        }
        camera.takePicture(shutter, null, jpeg);
        previewing = false;
    }

    /** Restarts the preview after a picture. */
    public void m() {
        startPreview();
    }

    /** Focuses once. */
    public void o() {
        autoFocus();
    }
}
