package com.nordevan.pellaro.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.presenter.chat.ChatBizPresenter;

/**
 * Acts on a scanned QR code: the app's user card ("user://code") opens the person's page, a web
 * address opens in the app's browser, anything else is shown as text.
 */
public class QrCodeScanner {

    private static final QrCodeScanner INSTANCE = new QrCodeScanner();
    public static final String USER_PREFIX = "user://";

    /** Progress of handling a scan result; override what is needed. */
    public interface ScanProgressCallback {
        default void onShowProgress(String progressTip) {
        }

        default void onHideProgress() {
        }

        default void onSuccess() {
        }

        default void onFailure() {
        }

        /**
         * The show/dismiss pair forwards to onShowProgress/onHideProgress, so an implementer may
         * override either name.
         */
        default void showProgress(String progressMsg) {
            onShowProgress(progressMsg);
        }

        default void dismissProgress() {
            onHideProgress();
        }

        default void closeActivity() {
        }

        default void restartPreview() {
        }
    }

    public static QrCodeScanner getInstance() {
        return INSTANCE;
    }

    public void handleResult(String content, Activity activity, ScanProgressCallback callback) {
        // This check runs before trimming, so content of only spaces passes it and goes on as an
        // empty trimmed string.
        if (TextUtils.isEmpty(content) || activity == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        String c = content.trim();
        if (activity instanceof com.nordevan.pellaro.activity.BaseActivity) {
            // The scan page's handler also knows team codes and group invite links.
            com.nordevan.pellaro.activity.scan.handler.result.ScanResultHandler handler =
                    com.nordevan.pellaro.activity.scan.handler.result.ScanResultHandlerFactory.create(0,
                            (com.nordevan.pellaro.activity.BaseActivity) activity, callback, null);
            // Processing stops here only when the handler exists and returns true. Otherwise the
            // built-in rules below still run. The callback is also given to the factory, so the
            // handler can report progress through it.
            if (handler != null && handler.handle(c)) {
                if (callback != null) {
                    callback.onHideProgress();
                }
                return;
            }
        }
        if (c.startsWith(USER_PREFIX)) {
            String code = c.substring(USER_PREFIX.length());
            PersonageInfoActi.start(activity, code, "");
        } else if (c.startsWith("http://") || c.startsWith("https://")) {
            handleUrl(c, activity, callback);
            // Returns early because handleUrl already hides progress and reports success.
            return;
        } else {
            com.nordevan.pellaro.activity.ShowTextActivity.startWithText(activity, c, null);
        }
        if (callback != null) {
            callback.onHideProgress();
            callback.onSuccess();
        }
    }

    public void handleUrl(String url, Activity activity, ScanProgressCallback callback) {
        // A presenter is created with a null argument only to open the address, and the callback
        // is told of success right after the call.
        new ChatBizPresenter(null).openUrl(activity, url);
        if (callback != null) {
            callback.onHideProgress();
            callback.onSuccess();
        }
    }
}
