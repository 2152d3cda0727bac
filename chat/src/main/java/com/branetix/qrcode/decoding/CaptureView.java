package com.branetix.qrcode.decoding;

import android.graphics.Bitmap;

import com.branetix.qrcode.view.DecodeViewfinderView;
import com.google.zxing.Result;

/** A view that shows the camera and is told what the decoder found. */
public interface CaptureView {
    void release();

    void onDecodeSuccess(Result rawResult, Bitmap barcode, long start);

    DecodeInterceptor getDecodeInterceptor();

    DecodeCaptureViewHandler getHandler();

    DecodeViewfinderView getViewfinderView();
}
