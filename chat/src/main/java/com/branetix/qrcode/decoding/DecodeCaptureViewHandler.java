/*
 * Runs a decode loop between the main thread and its own HandlerThread. The constructor sets the
 * zxing hints, starts the worker thread and the camera preview, and requests the first frame.
 * CameraManager posts each frame to the worker handler, which decodes it and posts
 * DECODE_SUCCEEDED or DECODE_FAILED back to this main-thread handler. A failure requests another
 * frame; a success stops the loop and passes the result to the interceptor or the capture view,
 * and an R.id.restart_preview message starts it again. quitSynchronously stops the preview, ends
 * the worker looper and clears pending messages.
 */
package com.branetix.qrcode.decoding;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.branetix.qrcode.R;
import com.branetix.qrcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan on the main thread: asks the camera for a preview frame, decodes it with zxing on a worker thread
 * (within the framing rectangle), and hands a found code to the capture view; otherwise asks for the next frame.
 */
public class DecodeCaptureViewHandler extends Handler {

    /**
     * DECODE and QUIT are handled on the worker thread, DECODE_SUCCEEDED and DECODE_FAILED on the
     * main thread.
     */
    private static final int DECODE = 0x51;
    private static final int DECODE_SUCCEEDED = 0x52;
    private static final int DECODE_FAILED = 0x53;
    private static final int QUIT = 0x54;

    private final Context context;
    private final CaptureView captureView;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Cleared on success and on quit, so late results are ignored until restartPreviewAndDecode
     * sets it again.
     */
    private boolean running = true;
    /**
     * Time the current round began, passed on to onDecodeSuccess.
     */
    private long start;

    public DecodeCaptureViewHandler(Context context, CaptureView captureView, Vector<BarcodeFormat> decodeFormats,
                                    String characterSet) {
        super(Looper.getMainLooper());
        this.context = context;
        this.captureView = captureView;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With no formats given, the reader looks for QR_CODE, DATA_MATRIX, CODE_128 and EAN_13;
        // EnumSet.copyOf also drops duplicates from the Vector.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13)
                : EnumSet.copyOf(decodeFormats));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        // Decoding runs on its own looper so the main thread is not blocked; after construction
        // the reader is used only from that thread.
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == QUIT) {
                    Looper.myLooper().quit();
                }
            }
        };
        // Preview must be running before the first request, because requestPreviewFrame does
        // nothing otherwise.
        CameraManager.get(context).startPreview();
        restartPreviewAndDecode();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole preview frame is decoded (the framing rectangle is in screen pixels, not frame pixels).
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // decodeWithState throws when no code is found, which lands in the catch and leads to
            // a new frame request.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Message m = obtainMessage(DECODE_SUCCEEDED, result);
            // A thumbnail of the same source goes with the result as an ARGB_8888 bitmap in the
            // message bundle under "barcode_bitmap".
            int[] pixels = source.renderThumbnail();
            m.setData(new android.os.Bundle());
            m.getData().putParcelable("barcode_bitmap", Bitmap.createBitmap(pixels, source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            m.sendToTarget();
        } catch (Exception e) {
            obtainMessage(DECODE_FAILED).sendToTarget();
        } finally {
            // reset clears the reader's state after every frame, whether or not it decoded.
            reader.reset();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Restart is checked before running, so it works after a success has stopped the loop.
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (!running) {
            return;
        } else if (message.what == DECODE_SUCCEEDED) {
            // Stops the loop; no frame is requested again until a restart message arrives.
            running = false;
            Bitmap barcode = message.getData() == null ? null : (Bitmap) message.getData().getParcelable("barcode_bitmap");
            Result result = (Result) message.obj;
            DecodeInterceptor interceptor = captureView.getDecodeInterceptor();
            // An interceptor that returns true takes the result, and onDecodeSuccess is skipped.
            if (interceptor == null || !interceptor.onDecodeIntercept(result, barcode)) {
                captureView.onDecodeSuccess(result, barcode, start);
            }
        } else if (message.what == DECODE_FAILED) {
            // A failure requests the next single frame, keeping the loop going one frame at a
            // time.
            CameraManager.get(context).requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    private void restartPreviewAndDecode() {
        running = true;
        start = System.currentTimeMillis();
        CameraManager.get(context).requestPreviewFrame(decodeHandler, DECODE);
        captureView.release();
    }

    public void quitSynchronously() {
        // Cleared first, so a result that is already posted is ignored.
        running = false;
        CameraManager.get(context).stopPreview();
        // QUIT is queued behind any DECODE already waiting, so the worker finishes that frame
        // before its looper quits; join waits at most 500 ms.
        decodeHandler.obtainMessage(QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
        }
        // Drops results the worker posted before it quit, so none is handled after shutdown.
        removeCallbacksAndMessages(null);
    }
}
