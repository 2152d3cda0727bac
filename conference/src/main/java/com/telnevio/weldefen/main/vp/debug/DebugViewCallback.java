package com.telnevio.weldefen.main.vp.debug;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.util.ToastUtil;

/**
 * Implements DebugView by writing straight into DebugFragment's controls and loading dialog.
 * Upload results close the dialog, write a log line and show a fixed toast.
 */
class DebugViewCallback implements DebugView {
    private final DebugFragment fragment;

    DebugViewCallback(DebugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    @Override
    public void showMessage(String msg) {
        // The message goes into the loading dialog, which hideLoading closes later.
        fragment.showLoadingDialog(msg);
    }

    @Override
    public void showServerSelection(int id) {
        fragment.serverRadioGroup.check(id);
    }

    @Override
    public void showShowResolution(boolean showResolution) {
        fragment.showResolutionCheck.setChecked(showResolution);
    }

    @Override
    public void showOpenLog(boolean openLog) {
        fragment.openLogCheck.setChecked(openLog);
    }

    @Override
    public void onUploadFailed(String msg) {
        // msg is only logged; the user sees a fixed failure toast.
        Logger.logInfo(fragment.tag, "uploadLogFileFailed errorMsg=" + msg);
        hideLoading();
        ToastUtil.showToastText("上传失败");
    }

    @Override
    public void onUploadSuccess() {
        Logger.logInfo(fragment.tag, "uploadLogFileSuccess");
        hideLoading();
        ToastUtil.showToastText("上传成功");
    }
}
