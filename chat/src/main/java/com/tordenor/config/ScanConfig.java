package com.tordenor.config;

import com.nordevan.pellaro.activity.scan.handler.ScanExtraData;

/**
 * What the current scan was opened for (ScanActivity's from type) and what the scanner shows for it:
 * 1 a web page's QR scan, 2 adding team members, 3 the scanner (QR code and documents), 4 more pages for a
 * document, 5 retake, 6 a new document from the scanned documents list, 7 a web page's document scan.
 */
public class ScanConfig {

    public static final int SCAN_MODE_SINGLE = 0;
    public static final int SCAN_MODE_MULTI = 1;

    public static final int TAB_QR_CODE = 1;
    public static final int TAB_DOCUMENT = 2;
    public static final int TAB_BOTH = 3;

    private static int fromType;
    private static ScanExtraData scanExtraData;

    private ScanConfig() {
    }

    public static void setFromType(int type) {
        fromType = type;
    }

    /** The tabs to show: 1 QR code only, 2 document only, 3 both (QR code first). */
    public static int getFromType() {
        switch (fromType) {
            case 1:
            case 2:
                return TAB_QR_CODE;
            case 3:
                return TAB_BOTH;
            case 4:
            case 5:
            case 6:
            case 7:
                return TAB_DOCUMENT;
            default:
                return 0;
        }
    }

    /** What opened the scanner (the from type as given). */
    public static int getScanTrigger() {
        return fromType;
    }

    public static void setScanExtraData(ScanExtraData data) {
        scanExtraData = data;
    }

    public static ScanExtraData getScanExtraData() {
        return scanExtraData;
    }

    /** Pages are added to a document several at a time; otherwise one picture a scan. */
    public static int getScanMode() {
        return fromType == 4 ? SCAN_MODE_MULTI : SCAN_MODE_SINGLE;
    }

    /** The single / multi page switch is offered for a new document only. */
    public static boolean isSegmentVisible() {
        return fromType == 3 || fromType == 6;
    }

    /** The album button. */
    public static boolean isPictureVisible() {
        return true;
    }

    /** A web page waits for the scanned picture (its callback function). */
    public static boolean isCallbackResult() {
        return fromType == 7;
    }

    public static boolean needCallbackResultFilePath() {
        return isCallbackResult();
    }

    /** A web page's scan only hands back the picture: no recognition, no export. */
    public static boolean isOcrHidden() {
        return isCallbackResult();
    }

    public static boolean isExportHidden() {
        return isCallbackResult();
    }
}
