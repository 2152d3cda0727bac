/*
 * Hosts a DecodeScanView that does the camera scanning, and leaves two choices to subclasses.
 * onDecodeIntercept decides whether a decoded result is intercepted, and createResultIntent
 * decides which Intent is handed back. onCreate sets the title texts, inflates the layout,
 * registers both hooks as listeners on the view and sets RESULT_FIRST_USER as the result code. The
 * activity's resume, pause and destroy steps are each passed on to the view, so the view must be
 * found in onCreate before any of them run.
 */
package com.nordevan.pellaro.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.CheckBox;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.google.zxing.Result;
import com.branetix.qrcode.view.DecodeScanView;

/**
 *  二维码扫描界面
 */
public abstract class QRScanActivity extends BaseActivity {

    private DecodeScanView scanView;
    private CheckBox flashlightBox;

    /**
     * Called by the view's result listener with the decoded result and the barcode image; its
     * return value is passed straight back through OnResultIntentListener.
     */
    abstract protected Intent createResultIntent(Result rawResult, Bitmap barcode);

    /**
     * 扫描拦截
     *
     * @param rawResult
     * @param barcode
     */
    protected boolean onDecodeIntercept(Result rawResult, Bitmap barcode) {
        // The base class returns false for every result, and this value goes straight back to the
        // view's intercept listener.
        return false;
    }

    @Override
    protected int getBasePageLayoutId() {
        return R.layout.page_rel_base;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMidText(R.string.qr_code_scan_tip);
        setRightTvText(R.string.scan_photo);
        setContentView(R.layout.activity_capture);
        scanView = (DecodeScanView) findViewById(R.id.scanView);
        flashlightBox = (CheckBox) findViewById(R.id.cb_flashlight);
        /**
         * 设置扫描结果拦截监听器
         */
        scanView.setOnDecodeScanListener(new DecodeScanView.OnDecodeInterceptListener() {

            @Override
            public boolean onDecode(Result rawResult, Bitmap barcode) {
                return onDecodeIntercept(rawResult, barcode);
            }
        });
        /**
         * 设置扫描回来返回的Intent监听器
         */
        scanView.setOnResultIntentListener(new DecodeScanView.OnResultIntentListener() {

            @Override
            public Intent getResultIntent(Result rawResult, Bitmap barcode) {
                return createResultIntent(rawResult, barcode);
            }
        });
        // 设置返回码
        scanView.setResultCode(RESULT_FIRST_USER);
    }

    @Override
    protected void onDestroy() {
        scanView.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanView.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanView.onActivityResume(this);
    }
}
