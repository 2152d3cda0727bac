/*
 * Adds a full-size SurfaceView to its container and ties the camera to the host activity's
 * lifecycle. On resume it opens the camera on that surface, at once if the surface exists and
 * otherwise from surfaceCreated, then calls initHandler; pause and destroy call quitHandler and
 * close the camera. Decoded text goes first to the intercept listener. If that listener does not
 * take it, the host activity gets resultCode and an Intent, either from the result listener or
 * with the text under the extra "result", and finishes.
 */
package com.branetix.qrcode.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.branetix.qrcode.camera.CameraManager;
import com.google.zxing.Result;

/**
 * The QR code scan view with its own camera preview surface: onActivityResume(activity) opens the camera and
 * starts decoding, onActivityPause(activity) stops it, onActivityDestroy(activity) closes the camera. A found code
 * goes to the decode listener (OnDecodeInterceptListener, true = handled); otherwise the result listener
 * (OnResultIntentListener) makes the activity's result intent and the activity finishes with it.
 */
public class DecodeScanView extends DecodeScanViewWithoutSurfaceView implements SurfaceHolder.Callback {

    public interface OnDecodeInterceptListener {
        boolean onDecode(Result rawResult, Bitmap barcode);
    }

    public interface OnResultIntentListener {
        Intent getResultIntent(Result rawResult, Bitmap barcode);
    }

    private SurfaceView surfaceView;
    private boolean hasSurface;
    private Activity activity;
    private OnDecodeInterceptListener decodeListener;
    private OnResultIntentListener resultListener;
    private int resultCode = Activity.RESULT_OK;

    public DecodeScanView(Context context) {
        super(context);
        addSurface(context);
    }

    public DecodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addSurface(context);
    }

    private void addSurface(Context context) {
        // No surface is added in the layout editor or when the superclass has no container.
        if (isInEditMode() || container == null) {
            return;
        }
        surfaceView = new SurfaceView(context);
        // Index 0 makes the surface the container's first child, ahead of the views already there.
        container.addView(surfaceView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void setOnDecodeScanListener(OnDecodeInterceptListener listener) {
        this.decodeListener = listener;
    }

    public void setOnResultIntentListener(OnResultIntentListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void setResultCode(int resultCode) {
        // The code is also kept here because onDecodeSuccess uses it when finishing the activity.
        super.setResultCode(resultCode);
        this.resultCode = resultCode;
    }

    private void openCamera(SurfaceHolder holder) {
        // If opening fails, initHandler is not reached, so no decoding runs until a later resume.
        try {
            CameraManager.get(getContext()).openDriver(holder);
        } catch (Exception e) {
            return;
        }
        initHandler();
    }

    /** On resume. */
    public void onActivityResume(Activity activity) {
        this.activity = activity;
        onResume(activity);
        quitHandler();
        if (surfaceView == null) {
            return;
        }
        SurfaceHolder holder = surfaceView.getHolder();
        // With a live surface the camera opens now; otherwise this view registers for
        // surfaceCreated, which opens it once the surface exists.
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    /** On pause. */
    public void onActivityPause(Activity activity) {
        onPause(activity);
        quitHandler();
        // The camera is released on pause, and the next resume opens it again.
        CameraManager.get(getContext()).closeDriver();
    }

    /** On destroy. */
    public void onActivityDestroy(Activity activity) {
        quitHandler();
        CameraManager.get(getContext()).closeDriver();
        this.activity = null;
    }

    @Override
    public void onDecodeSuccess(Result rawResult, Bitmap barcode, long start) {
        // A result with no text is ignored and the preview restarts.
        if (rawResult == null || rawResult.getText() == null || rawResult.getText().isEmpty()) {
            restartPreview();
            return;
        }
        if (decodeListener != null && decodeListener.onDecode(rawResult, barcode)) {
            return;
        }
        // The activity passed to onActivityResume comes first, then the view's context if it is an
        // Activity; with neither, the result is dropped.
        Activity host = activity != null ? activity : (getContext() instanceof Activity ? (Activity) getContext() : null);
        if (host == null) {
            return;
        }
        // Without a result listener, the Intent carries only the text, under the extra "result".
        Intent data = resultListener == null ? new Intent().putExtra("result", rawResult.getText())
                : resultListener.getResultIntent(rawResult, barcode);
        host.setResult(resultCode, data);
        host.finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // hasSurface keeps a repeated callback from opening the camera twice; surfaceDestroyed
        // clears it.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
