/*
 * Implements NetCheckView on top of NetCheckFragment by writing straight into the fragment's
 * package-private fields and calling its helpers. Each setter is a plain pass-through with no
 * attach check, because the presenter makes that check before calling. The fragment's views must
 * already be bound when any of these run.
 */
package com.telnevio.weldefen.main.vp.setting.netcheck;

import com.telnevio.core.utils.Logger;

class NetCheckViewCallback implements NetCheckView {
    final NetCheckFragment fragment;

    NetCheckViewCallback(NetCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setStepText(String text) {
        fragment.stepText.setText(text);
    }

    @Override
    public void setDescription(String text) {
        fragment.descriptionText.setText(text);
    }

    @Override
    public void setResultIcon(int resId) {
        // Sets the icon as a background resource, not as the image source.
        fragment.resultIcon.setBackgroundResource(resId);
    }

    @Override
    public void setSubTitle(String text) {
        fragment.resultSubtitle.setText(text);
    }

    @Override
    public void setResultTitle(String title) {
        fragment.resultTitle.setText(title);
    }

    @Override
    public void setProgress(float progress) {
        // Only the progress view is null-checked; the other setters assume their views are bound.
        if (fragment.progressView != null) {
            fragment.progressView.setProgress(progress);
        }
    }

    @Override
    public void setStartButtonProgress(boolean isProgress) {
        Logger.debug(fragment.tag, "setStartCheckButtonProgress() isProgress=" + isProgress);
        fragment.setStartCheckState(isProgress);
    }

    @Override
    public void setCheckingLayoutVisible(boolean isShow) {
        Logger.debug(fragment.tag, "showHideCheckingLayout() isShow=" + isShow);
        fragment.showCheckingLayout(isShow);
    }

    @Override
    public void onAllTasksFinished() {
        Logger.debug(fragment.tag, "allTaskFinished()");
        // 还原页面状态，以关闭检测中提示
        setCheckingLayoutVisible(false);
    }

    @Override
    public void setPermissionResult(String result, int color) {
        fragment.permissionText.setText(result);
        fragment.permissionText.setTextColor(color);
    }

    @Override
    public void setConnectedResult(String result, int color) {
        fragment.connectedText.setText(result);
        fragment.connectedText.setTextColor(color);
    }

    @Override
    public void setPingResult(String result, int color) {
        fragment.pingText.setText(result);
        fragment.pingText.setTextColor(color);
    }

    @Override
    public void setDnsResult(String result, int color) {
        fragment.dnsText.setText(result);
        fragment.dnsText.setTextColor(color);
    }

    @Override
    public void onTasksInitialized(int taskCount) {
        Logger.debug(fragment.tag, "initTasksSuccess() taskCount=" + taskCount);
        // This is the starting state for a run: spinner on and start area locked.
        setStartButtonProgress(true);
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    @Override
    public void showMessage(String message) {
        // Shows the message in the loading dialog.
        fragment.showLoadingDialog(message);
    }
}
