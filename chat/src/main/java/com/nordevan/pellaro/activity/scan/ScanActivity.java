/*
 * Gives callers static entry points that open the scan page, with or without a result. They pack
 * the from-type and optional extra data under the keys readIntentData reads. The page closes when
 * an OCR back-out event reaches it.
 */
package com.nordevan.pellaro.activity.scan;

import android.content.Context;
import android.os.Bundle;

import com.nordevan.pellaro.activity.scan.handler.ScanExtraData;
import com.nordevan.pellaro.event.FilePathCallbackEvent;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.Serializable;

/**
 * Function：${扫描主页}
 */
public class ScanActivity extends BaseScanWithAlbumActivity {

    private static final String TAG = "ScanActivity";

    /**
     * The from_type and extra_data keys must match those read in BaseScanActivity.readIntentData.
     */
    private static Bundle buildExtras(int fromType, ScanExtraData scanExtraData) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_type", fromType);
        // A null scanExtraData leaves extra_data out, so the page stores null as its extra data.
        if (scanExtraData != null && scanExtraData instanceof Serializable) {
            bundle.putSerializable("extra_data", (Serializable) scanExtraData);
        } else {
            LogUtils.debug(TAG, "scanExtraData is null or not Serializable>warn!");
        }
        return bundle;
    }

    /**
     * @param context
     * @param fromType
     * @param scanExtraData
     */
    public static void start(Context context, int fromType, ScanExtraData scanExtraData) {
        ActivityUtils.startActivity(context, ScanActivity.class, buildExtras(fromType, scanExtraData));
    }

    /**
     * @param context
     * @param fromType
     * @param scanExtraData
     */
    public static void startForResult(Context context,int fromType, ScanExtraData scanExtraData, int requestCode) {
        // requestCode is passed through so the caller can match this page's result.
        ActivityUtils.startActivityForResult(context, ScanActivity.class, requestCode, buildExtras(fromType, scanExtraData));
    }

    /**
     * Receives a BackOutOcrEvent on the main thread and finishes the scan page.
     */
    public void onEventMainThread(FilePathCallbackEvent.BackOutOcrEvent event) {
        LogUtils.debug(TAG, "onEventMainThread EBBackOutOcrFunction");
        finish();
    }
}
