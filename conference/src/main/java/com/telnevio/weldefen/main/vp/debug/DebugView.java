/*
 * View contract for the debug screen. It restores control states and reports log upload results,
 * on top of BaseView's loading calls.
 */
package com.telnevio.weldefen.main.vp.debug;

import com.telnevio.core.base.BaseView;

public interface DebugView extends BaseView {
    void showServerSelection(int id);

    void showShowResolution(boolean showResolution);

    void showOpenLog(boolean openLog);

    void onUploadFailed(String msg);

    void onUploadSuccess();
}
