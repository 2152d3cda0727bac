/*
 * Receives the result of an update check: either a need-update code or a failure message.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus.update;

public interface UpdateCallback {
    void onCheckResult(int isNeedUpdate);

    void onCheckFailed(String msg);
}
