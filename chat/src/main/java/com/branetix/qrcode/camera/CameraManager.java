/*
 * Wraps android.hardware.Camera for the scanner, and get() always hands back the ScanCameraManager
 * singleton, so all scan code shares one camera and its state. openDriver or openCamera opens the
 * default camera once and applies the current focus mode. startPreview sets previewing, and
 * requestPreviewFrame delivers a single frame per call to a Handler, so a decode loop must ask
 * again after each frame. closeDriver stops and releases the camera and drops the cached
 * framingRect. Torch and mode are remembered while no camera is open, but only the mode is applied
 * again on the next open.
 */
package com.branetix.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera (android.hardware.Camera) for scanning: opened on a preview surface, preview frames handed to
 * the decoder one at a time, torch and focus, and the framing rectangle (the part of the preview decoded).
 * One instance for the app: {@link com.branetix.qrcode.a.ScanCameraManager}.
 */
public class CameraManager {

    /**
     * Values for mode; applyMode compares only against MODE_DOCUMENT, so any other value gets the
     * QR code settings.
     */
    public static final int MODE_QR_CODE = 1;
    public static final int MODE_DOCUMENT = 2;

    protected final Context context;
    protected Camera camera;
    protected boolean previewing;
    protected boolean torchOn;
    protected boolean withoutStatusBar;
    protected int mode = MODE_QR_CODE;
    private int widthMin = 240;
    private int widthMax = 960;
    private int heightMin = 240;
    private int heightMax = 960;
    /**
     * Cached framing rectangle; the framing setters and closeDriver set it back to null.
     */
    private Rect framingRect;

    protected CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the shared ScanCameraManager, whichever context is passed.
     */
    public static CameraManager get(Context context) {
        return com.branetix.qrcode.a.ScanCameraManager.getInstance(context);
    }

    /** Opens the camera (once) and shows its preview on the surface. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // The null check makes repeated calls reuse the open camera; only the preview display is
        // set again.
        if (camera == null) {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none, which becomes an IOException here.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            // Applying the mode right after opening makes a mode chosen while the camera was
            // closed take effect.
            applyMode();
        }
        if (holder != null) {
            camera.setPreviewDisplay(holder);
        }
    }

    /** Opens the camera without a surface (frames only). */
    public synchronized Camera openCamera() {
        if (camera == null) {
            try {
                // Passing null skips setPreviewDisplay, so the camera opens with no surface.
                openDriver(null);
            } catch (IOException | RuntimeException e) {
                // Any failure leaves camera null, so callers get null instead of an exception.
                camera = null;
            }
        }
        return camera;
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Preview is stopped before release, and previewing is cleared so startPreview on a
            // later camera starts it again.
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
        framingRect = null;
    }

    public synchronized void startPreview() {
        // openCamera opens a camera without a surface if none is open; the previewing flag keeps
        // startPreview from being called twice.
        if (openCamera() != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the preview callback also ends a repeating callback such as the one set by
            // setPreviewFrameCallback.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** One preview frame goes to handler as message what (obj = the frame, arg1/arg2 = its size). */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        // No frame is requested unless preview is running; the handler then gets no message at
        // all, so a loop that waits for frames stops until the next request.
        if (camera == null || !previewing) {
            return;
        }
        // One-shot: the callback fires for the next frame only, so each decode round has to call
        // this again.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = null;
                try {
                    size = cam.getParameters().getPreviewSize();
                } catch (RuntimeException ignored) {
                }
                // If the size cannot be read or data is null, the frame is dropped and nothing is
                // sent. Example: a 1280x720 preview sends obtainMessage(what, 1280, 720, data).
                if (handler != null && data != null && size != null) {
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            }
        });
    }

    public synchronized void autoFocus() {
        if (camera != null && previewing) {
            try {
                // Passing null starts a focus cycle with no completion callback; RuntimeExceptions
                // from the camera are ignored.
                camera.autoFocus(null);
            } catch (RuntimeException ignored) {
            }
        }
    }

    public synchronized void setTorch(boolean on) {
        // The flag is set before the camera check, so isTorchOn reports the requested state even
        // with no camera open or the flash mode unsupported.
        torchOn = on;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            List<String> modes = p.getSupportedFlashModes();
            String m = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            // A null list of flash modes is tried anyway; a list without the wanted mode leaves
            // the flash as it was.
            if (modes == null || modes.contains(m)) {
                p.setFlashMode(m);
                camera.setParameters(p);
            }
        } catch (RuntimeException ignored) {
        }
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    /** QR codes: continuous focus; documents: picture focus and the largest picture size. */
    public synchronized void setMode(int mode) {
        this.mode = mode;
        applyMode();
    }

    private void applyMode() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            List<String> focus = p.getSupportedFocusModes();
            // QR mode uses continuous video focus and document mode continuous picture focus;
            // either is set only if the camera lists it.
            String want = mode == MODE_DOCUMENT ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                    : Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            if (focus != null && focus.contains(want)) {
                p.setFocusMode(want);
            }
            if (mode == MODE_DOCUMENT) {
                List<Camera.Size> sizes = p.getSupportedPictureSizes();
                if (sizes != null && !sizes.isEmpty()) {
                    Camera.Size best = sizes.get(0);
                    for (Camera.Size s : sizes) {
                        // Areas are compared as long so width times height cannot overflow int.
                        // Example: 4000x3000 (12,000,000) beats 4032x2268 (9,144,576).
                        if ((long) s.width * s.height > (long) best.width * best.height) {
                            best = s;
                        }
                    }
                    p.setPictureSize(best.width, best.height);
                }
            }
            // All changes go in one setParameters call; a RuntimeException here is swallowed and
            // none of them is applied.
            camera.setParameters(p);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Stores the framing bounds and drops the cached rectangle; unlike the camera methods it is
     * not synchronized.
     */
    public void setFramingMinAndMax(int widthMin, int widthMax, int heightMin, int heightMax) {
        this.widthMin = widthMin;
        this.widthMax = widthMax;
        this.heightMin = heightMin;
        this.heightMax = heightMax;
        framingRect = null;
    }

    public void setWithoutStatusBar(boolean withoutStatusBar) {
        this.withoutStatusBar = withoutStatusBar;
        framingRect = null;
    }

}
