package com.branetix.qrcode.decoding;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/** Looks at a decoded code first; true = taken care of (the scan view does nothing more with it). */
public interface DecodeInterceptor {
    boolean onDecodeIntercept(Result result, Bitmap barcode);
}
