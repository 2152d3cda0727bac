package com.telnevio.weldefen.main.handler;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.vp.setting.aboutus.update.UpdateCallback;

/**
 * Receives the result of the foreground update check started by OnFrontBackManager.checkUpdate. It
 * only writes the result to the log under that manager's tag, and neither outcome triggers any
 * further action.
 */
final class UpdateCheckCallback implements UpdateCallback {

    UpdateCheckCallback() {
    }

    @Override
    public void onCheckResult(int isNeedUpdate) {
        Logger.info("OnFrontBackManager", "checkUpdateInfo:callBackNeedUpdateResult success! isNeedUpdate="
                + isNeedUpdate);
    }

    @Override
    public void onCheckFailed(String error) {
        Logger.info("OnFrontBackManager", "checkUpdateInfo:callBackFailed!");
    }

}
