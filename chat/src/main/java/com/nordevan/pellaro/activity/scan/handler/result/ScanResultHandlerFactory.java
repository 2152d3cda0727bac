package com.nordevan.pellaro.activity.scan.handler.result;

import android.content.Intent;

import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.scan.handler.ScanExtraData;
import com.nordevan.pellaro.utils.QrCodeScanner;

/**
 * The handler for a scanned QR code by what opened the scanner (ScanActivity's from type): 1 a web page waiting
 * for the text (it goes back as the activity's result), 2 adding team members (a person's card opens the person
 * under the department), anything else the general handler.
 */
public class ScanResultHandlerFactory {

    public static final int TRIGGER_WEB = 1;
    public static final int TRIGGER_TEAM_ADD_MEMBER = 2;

    private ScanResultHandlerFactory() {
    }

    public static ScanResultHandler create(int scanTrigger, BaseActivity activity,
                                           QrCodeScanner.ScanProgressCallback callback, final ScanExtraData extraData) {
        if (activity == null) {
            return null;
        }
        if (scanTrigger == TRIGGER_WEB) {
            return new ScanResultHandler(activity, callback, extraData) {
                @Override
                public boolean handle(String content) {
                    Intent data = new Intent();
                    data.putExtra("qr_code_msg", content);
                    data.putExtra("jsStartScanParamFunc", extraData == null ? null : extraData.getFunctionName());
                    this.activity.setResult(1, data);
                    finish();
                    return true;
                }
            };
        }
        if (scanTrigger == TRIGGER_TEAM_ADD_MEMBER) {
            return new ScanResultHandler(activity, callback, extraData) {
                @Override
                protected void onUserCode(String code) {
                    PersonageInfoActi.start(this.activity, code, null, extraData == null ? null : extraData.getParentId(),
                            0, true);
                    finish();
                }
            };
        }
        return new ScanResultHandler(activity, callback, extraData);
    }
}
