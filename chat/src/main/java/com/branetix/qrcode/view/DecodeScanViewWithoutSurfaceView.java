/*
 * Hosts a barcode-scan overlay as a FrameLayout: it wraps a DecodeViewfinderView in a
 * RelativeLayout and acts as the CaptureView that a DecodeCaptureViewHandler reports results to.
 * onResume must run before scanning, because it creates the handler and, from the ringer mode,
 * decides whether a beep player is prepared; quitHandler stops that handler again. On
 * onDecodeSuccess the view beeps and vibrates, then either asks the handler to restart the preview
 * for empty text or hands the result to the registered listener. Most setters only forward styling
 * to the viewfinder or framing limits to the CameraManager got from the application context.
 */
package com.branetix.qrcode.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.branetix.qrcode.R;
import com.branetix.qrcode.camera.CameraManager;
import com.branetix.qrcode.decoding.CaptureView;
import com.branetix.qrcode.decoding.DecodeCaptureViewHandler;
import com.branetix.qrcode.decoding.DecodeInterceptor;

import java.io.IOException;
import java.util.Vector;

/**
 * 扫描视图
 *
 */
public class DecodeScanViewWithoutSurfaceView extends FrameLayout implements CaptureView {

    /**
     * 承载扫描框的容器
     */
    protected RelativeLayout container;
    private DecodeViewfinderView viewfinderView;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private DecodeInterceptor decodeInterceptor;
    private DecodeCaptureViewHandler handler;

    private Context context;
    private Activity activity;
    /**
     * Left and right channel volume for the beep, in the 0 to 1 range MediaPlayer.setVolume takes;
     * it is applied only while initBeepPlayer builds the player, so setBeepVolume after that does
     * not change an already prepared player.
     */
    private float beepVolume = 0.10f;
    /**
     * Vibration length in milliseconds passed to Vibrator.vibrate on each successful decode.
     */
    private long vibrateDuration = 200L;
    private int resultCode = -1;

    /**
     * Rewinds the beep after each playback so the next start call plays it from the beginning
     * again.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    public DecodeScanViewWithoutSurfaceView(Context context) {
        super(context);
        initView(context, null);
    }

    public DecodeScanViewWithoutSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DecodeScanViewWithoutSurfaceView(Context context, AttributeSet attrs,
                                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // In a layout editor preview no scanner parts are built; a grey box with the class name is
        // shown instead, and viewfinderView stays null.
        if (!isInEditMode()) {
            container = new RelativeLayout(context);
            viewfinderView = new DecodeViewfinderView(context, attrs);
            initCalculateListener();

            RelativeLayout.LayoutParams surface_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            viewfinderView.setLayoutParams(surface_params);
            container.addView(viewfinderView);

            container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(container);
        } else {
            TextView text = new TextView(context);
            text.setText("DecodeScanView");
            text.setTextSize(25);
            text.setTextColor(0xFFFFFFFF);
            text.setGravity(Gravity.CENTER);
            text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(text);
            setBackgroundColor(0xFF333333);
        }
    }

    /**
     * Empty hook called with the scan frame's rectangle whenever the viewfinder calculates it;
     * subclasses override it to place their own views against the frame.
     */
    protected void onCalculateViewFinderRect(RectF rect) {
    }

    private void initCalculateListener() {
        // Relays each frame rectangle the viewfinder computes to this view's overridable hook.
        viewfinderView.setCalculateViewFinderRectListener(new DecodeViewfinderView.CalculateRectListener() {
            @Override
            public void onCalculateViewFinderRect(RectF rect) {
                DecodeScanViewWithoutSurfaceView.this.onCalculateViewFinderRect(rect);
            }
        });
    }

    private void initBeepPlayer() {
        // The player is built once; a later onResume finds mediaPlayer already set and reuses it.
        if (playBeep && mediaPlayer == null) {
            // Lets the hardware volume keys control the music stream the beep plays on, using the
            // activity given to onResume or else the view's context when that is an activity.
            if (activity != null) {
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            // The beep is read from a raw resource through a file descriptor with start offset and
            // length, because the sound lies inside the packaged app file.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(beepVolume, beepVolume);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On a read or prepare failure the player is dropped, so playBeepAndVibrate skips
                // the sound but still vibrates.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibrateDuration);
        }
    }

    @Override
    public void release() {
        // Only redraws the viewfinder; the handler is stopped separately through quitHandler.
        viewfinderView.drawViewfinder();
    }

    public void onResume(Activity activity) {
        this.activity = activity;
        // Formats and character set are cleared on each resume, so a handler created by
        // initHandler here receives null for both; an existing handler is kept unchanged.
        decodeFormats = null;
        characterSet = null;
        initHandler();
        playBeep = true;
        AudioManager audioService = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Beeping is turned off in silent or vibrate ringer modes, while vibration is enabled
        // either way.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepPlayer();
        vibrate = true;
    }

    public void onPause(Activity activity) {

    }

    public interface OnDecodeScanListener {
        boolean onDecode(Result result, Bitmap barcode);
    }

    private OnDecodeScanListener onDecodeScanListener;

    public void setOnDecodeScanListener(OnDecodeScanListener onDecodeScanListener) {
        this.onDecodeScanListener = onDecodeScanListener;
    }

    @Override
    public void onDecodeSuccess(Result rawResult, Bitmap barcode, long start) {
        playBeepAndVibrate();
        // Empty text counts as no result: the preview is restarted through the handler and the
        // listener is not called, though beep and vibration have already fired.
        if (rawResult.getText().equals("")) {
            restartPreview();
        } else if (onDecodeScanListener != null) {
            // The listener's boolean return value is not used here.
            onDecodeScanListener.onDecode(rawResult, barcode);
        }
    }

    public void quitHandler() {
        if (handler != null) {
            // Waits for the handler to stop before clearing the field, so a later initHandler
            // creates a fresh handler.
            handler.quitSynchronously();
            handler = null;
        }
    }

    public void restartPreview() {
        if (handler != null) {
            // The handler acts on the restart_preview message; nothing happens when no handler
            // exists, such as before onResume or after quitHandler.
            handler.obtainMessage(R.id.restart_preview).sendToTarget();
        }
    }

    public void initHandler() {
        if (handler == null) {
            // Created with the application context so the handler does not hold on to the hosting
            // activity.
            handler = new DecodeCaptureViewHandler(context.getApplicationContext(), this, decodeFormats, characterSet);
        }
    }

    @Override
    public DecodeInterceptor getDecodeInterceptor() {
        return decodeInterceptor;
    }

    @Override
    public DecodeCaptureViewHandler getHandler() {
        return handler;
    }

    @Override
    public DecodeViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each finger-down asks the camera to autofocus; the event still goes on to the
            // default touch handling.
            CameraManager.get(context.getApplicationContext()).autoFocus();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置提示音音量
     */
    public void setBeepVolume(float beepVolume) {
        this.beepVolume = beepVolume;
    }

    public void setDecodeInterceptor(DecodeInterceptor decodeInterceptor) {
        this.decodeInterceptor = decodeInterceptor;
    }

    public void setFramePadding(int padding) {
        // This null check, like those in the other viewfinder setters, covers a view built in edit
        // mode, where viewfinderView is never created.
        if (viewfinderView != null) {
            viewfinderView.setFramePadding(padding);
        }
    }

    public void setFramingMinAndMax(int widthMin, int widthMax, int heightMin, int heightMax) {
        // Framing limits go to the CameraManager rather than to the viewfinder, so they affect the
        // camera-side framing, not the drawn overlay directly.
        CameraManager.get(context.getApplicationContext()).setFramingMinAndMax(widthMin, widthMax, heightMin, heightMax);
    }

    public void setGridColor(int argb) {
        if (viewfinderView != null) {
            viewfinderView.setGridColor(argb);
        }
    }

    public void setMaskColor(int argb) {
        if (viewfinderView != null) {
            viewfinderView.setMaskColor(argb);
        }
    }

    public void setOnOpenCameraListener(OnOpenCameraListener onOpenCameraListener) {
        this.onOpenCameraListener = onOpenCameraListener;
    }

    public void setRectColor(int argb) {
        if (viewfinderView != null) {
            viewfinderView.setRectColor(argb);
        }
    }

    public void setRectWeight(float left, float top) {
        if (viewfinderView != null) {
            viewfinderView.setRectWeight(left, top);
        }
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setScanColor(int argb) {
        if (viewfinderView != null) {
            viewfinderView.setScanColor(argb);
        }
    }

    public void setScanVertical(boolean isVertical) {
        if (viewfinderView != null) {
            viewfinderView.setVertical(isVertical);
        }
    }

    public void setScreenRate(int rate) {
        if (viewfinderView != null) {
            viewfinderView.setScreenRate(rate);
        }
    }

    public void setWithoutStatusBar(boolean withoutStatusBar) {
        // Also passed to the CameraManager, which decides how the status bar affects its screen
        // calculations.
        CameraManager.get(context.getApplicationContext()).setWithoutStatusBar(withoutStatusBar);
    }

    private OnOpenCameraListener onOpenCameraListener;

    public interface OnOpenCameraListener {
    }
}
