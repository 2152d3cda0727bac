/*
 * Handles the server's reply to an update check for the update presenter. A reply with update info
 * goes to the presenter's stored callback. When an update is needed, the subscriber also shows the
 * update dialog on dialogContext. The completion path hands the callback a failure message.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus.update;

import android.content.Context;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.UpdateInfo;
import com.telnevio.weldefen.main.session.NotLoginCallback;

class UpdateCheckSubscriber extends NotLoginCallback<BaseEntity<UpdateInfo>> {
    final UpdatePresenter presenter;
    final Context dialogContext;

    UpdateCheckSubscriber(UpdatePresenter presenter, Context context, boolean showMessage, boolean silent, Context dialogContext) {
        super(context, showMessage, silent);
        this.presenter = presenter;
        this.dialogContext = dialogContext;
    }

    @Override
    public void onComplete(BaseEntity<UpdateInfo> t) {
        super.onComplete(t);

        // The message is the reply's own text, or the app's network-error string when no reply
        // object arrived.
        if (null != presenter.callback) {
            String msg = null;
            if(null != t){
                msg = t.getMsg();
            }
            else{
                msg = BaseApplication.getInstance().getResources().getString(R.string.network_appear_error);
            }
            presenter.callback.onCheckFailed(msg);
        }
    }

    @Override
    public void onSuccess(BaseEntity<UpdateInfo> t) {
        super.onSuccess(t);
        UpdateInfo updateInfo = t.getPayload();
        // A reply without a payload counts as a failure with the fixed text "data error!", and no
        // dialog is shown.
        if (null == updateInfo) {
            if (null != presenter.callback) {
                presenter.callback.onCheckFailed("data error!");
            }
            return;
        }
        // The callback hears the result before any dialog appears; if the callback is null, the
        // dialog is still shown when an update is needed.
        if (null != presenter.callback) {
            presenter.callback.onCheckResult(updateInfo.getIsNeedUpdate());
        }
        // 检测更新
        if (updateInfo.getIsNeedUpdate() == UpdateInfo.NEED_UPDATE) {
            // 需要更新就弹出更新弹窗
            presenter.showUpdate(dialogContext, updateInfo);
        }
    }
}
