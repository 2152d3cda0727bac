/*
 * Runs QR and barcode scanning through DecodeScanViewWithoutSurfaceViewExp. Live decodes go to a
 * ScanResultHandler built from ScanConfig's trigger and extra data. An album image is decoded on a
 * background thread by QrDecoder, and the text is passed to QrCodeScanner. The fragment acts as
 * the scanner's progress callback, so the scanner can show or hide progress, finish the activity
 * or restart the preview here. startScan resumes the scan view and restarts its preview, and
 * stopScan quits its handler.
 */
package com.nordevan.pellaro.fragment.scan;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.scan.handler.ScanExtraData;
import com.nordevan.pellaro.activity.scan.handler.result.ScanResultHandler;
import com.nordevan.pellaro.activity.scan.handler.result.ScanResultHandlerFactory;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.QrCodeScanner;
import com.nordevan.pellaro.view.DecodeScanViewWithoutSurfaceViewExp;
import com.nordevan.pellaro.zxing.decode.QrDecoder;
import com.tordenor.config.ScanConfig;
import com.google.zxing.Result;
import com.branetix.qrcode.view.DecodeScanViewWithoutSurfaceView;
import com.photoselector.model.LocalMedia;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * 二维码扫描界面
 */
public class QrCodeScanFragment extends BaseScanFragment implements QrCodeScanner.ScanProgressCallback {

    private View view;
    private DecodeScanViewWithoutSurfaceViewExp scanView;

    @Override
    protected void initViews() {
        // The torch is driven by the scan view's own flashlight button, wired in
        // bindScanViewListeners, so the title-bar icon is hidden.
        super.initViews();
        //二维码界面需要隐藏闪光灯图标
        titleBar.setFlashImageViewVisible(false);
    }

    @Override
    protected View createContentView() {
        // Called from the base initViews, so scanView and its listeners exist before setupTitleBar
        // runs.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.view_scan_qr_code, container, false);
        scanView = view.findViewById(R.id.scanview);
        bindScanViewListeners();
        return view;
    }

    /**
     * Returns the handler's own verdict on the decoded text. It returns false when no handler
     * exists for the current trigger.
     */
    private boolean handleDecodeResult(Result result, Bitmap barcode) {
        LogUtils.debug(tag, "dealHandleDecode result=" + result.getText());
        int scanTrigger = ScanConfig.getScanTrigger();
        ScanExtraData scanExtraData = ScanConfig.getScanExtraData();
        ScanResultHandler resultHandler = ScanResultHandlerFactory.create(scanTrigger,
                (BaseActivity) getActivity(), QrCodeScanFragment.this, scanExtraData);
        if (resultHandler == null) {
            LogUtils.debug(tag, "dealHandleDecode dealDecodeResultHandler is null>error!");
            return false;
        }
        return resultHandler.handle(result.getText());
    }

    private void bindScanViewListeners() {
        scanView.setOnDecodeScanListener(new DecodeScanViewWithoutSurfaceView.OnDecodeScanListener() {
            @Override
            public boolean onDecode(Result result, Bitmap barcode) {
                return handleDecodeResult(result, barcode);
            }
        });

        scanView.setResultCode(1);

        scanView.setOnClickFlashlightBtnListener(new DecodeScanViewWithoutSurfaceViewExp.OnFlashlightClickListener() {
            @Override
            public void onFlashlightClick(boolean isON) {
                // Turning on calls toggleTorch, which flips the torch without updating flashOn.
                // Turning off goes through turnOffFlash, which also clears flashOn.
                if (isON) {
                    toggleTorch();
                } else {
                    turnOffFlash();
                }
            }
        });

    }

    /**
     * 启动摄像头扫描
     */
    @Override
    public void startScan() {
        LogUtils.debug(tag, "startScan");
        // Without the scan view there is nothing to resume, so the call only logs.
        if (scanView == null) {
            LogUtils.debug(tag, "startScan mDecodeScanViewWithoutSurfaceViewExp is null>error!");
            return;
        }
        scanView.onResume(getActivity());
        startPreview();
    }

    /**
     * 关闭摄像头扫描
     */
    @Override
    public void stopScan() {
        LogUtils.debug(tag, "stopScan");
        if (scanView == null) {
            LogUtils.debug(tag, "startScan mDecodeScanViewWithoutSurfaceViewExp is null>error!");
            return;
        }
        scanView.quitHandler();
    }

    @Override
    protected String getScanTitle() {
        return getString(R.string.scan_qr_code_barcode);
    }

    @Override
    protected boolean isMultiPageMode() {
        return false;
    }

    @Override
    protected int getMaxSelectCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void onDestroy() {
        // Pauses the scan view's camera work before the base teardown.
        scanView.onPause(getActivity());
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //显示状态变化时重置闪光灯按钮
        if (scanView != null) {
            scanView.setFlashlightBtnOn(false);
        }
    }

    protected void startPreview() {
        scanView.restartPreview();
    }

    @Override
    public void onAlbumImagesSelected(List<LocalMedia> localMedia) {
        LogUtils.debug(tag, "selectImgFromAlbumResult");
        // An empty list ends here. Only the first picked item is decoded; any others are ignored.
        if (!ListUtils.isNotEmpty(localMedia)) {
            LogUtils.debug(tag, "selectImgFromAlbumResult localMediaList is null>error!");
            return;
        }

        final LocalMedia media = localMedia.get(0);
        if (media == null) {
            LogUtils.debug(tag, "selectImgFromAlbumResult localMedia is null>error!");
            return;
        }
        final String path = media.getOriginalPath();
        // The progress dialog opens before the callable. The continuation closes it before reading
        // the result, and a null or empty decode result gives a toast.
        showProgressDialogRes(R.string.deal_scan_photo);
        // The callable runs on the background executor. The continuation runs on the UI thread
        // executor, so the dialog and the toast are handled on the UI thread.
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                return QrDecoder.decodeLocalImage(path);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // 关闭进度条
                dismissProgressDialog();
                // 解析结果
                String source = task.getResult();
                if (!StringUtils.isEmpty(source)) {
                    // Non-empty text goes to QrCodeScanner with this fragment as its callback, and
                    // the scanner reports back through the four methods below.
                    QrCodeScanner.getInstance().handleResult(source, getActivity(), QrCodeScanFragment.this);
                } else {
                    showToastRes(R.string.cannot_recognize_qr_code);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void showProgress(String progressMsg) {
        LogUtils.debug(tag, "showProgress msg =" + progressMsg);
        showProgressDialogIfAlive(progressMsg);
    }

    @Override
    public void dismissProgress() {
        LogUtils.debug(tag, "dismissProgress");
        dismissProgressDialog();
    }

    @Override
    public void closeActivity() {
        LogUtils.debug(tag, "closeActivity");
        // Finishes only when the fragment is still attached to an activity that is not already
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void restartPreview() {
        LogUtils.debug(tag, "scanRestartPreview");
        // Restarts the scan view preview through the same helper that startScan uses.
        startPreview();
    }
}
