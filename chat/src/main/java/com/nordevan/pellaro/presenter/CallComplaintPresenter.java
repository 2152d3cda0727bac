/*
 * Reports to one ComplaintCallback for two jobs: reading complaint text kept in SessionConfig, and
 * sending new text to the server through PasswordApi. A saved value that is null or empty counts
 * as a failed read. A send succeeds only when a response arrives with STATUS_SUCCESS. This code
 * never reads saveOnFail; it is handed back unchanged to whichever submit callback fires. The
 * listener is set once, in the constructor, and every path checks it for null before use.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 客服留言/通话投诉的P层：提交内容，读取上次提交失败时保存的内容.
 * The flag passed to submitComplaints comes back in its callbacks (the caller saves the text on a
 * failure when it is true).
 */
public class CallComplaintPresenter {

    private static final String TAG = "CallComplaintPresenter";

    /**
     * The only listener; when null, results are dropped.
     */
    private ComplaintCallback callback;

    public interface ComplaintCallback {
        void onGetComplaintsFailed();

        void onGetComplaintsSuccess(String complaints);

        void onSubmitComplaintsSuccess(boolean saveOnFail);

        void onSubmitComplaintsFailed(boolean saveOnFail);
    }

    public CallComplaintPresenter(ComplaintCallback callback) {
        this.callback = callback;
    }

    /**
     * 读取保存的投诉内容
     */
    public void getSavedComplaints(Context context) {
        // With no listener there is nothing to report to, so SessionConfig is not even read.
        if (callback == null) {
            return;
        }
        String complaints = SessionConfig.getCallComplaints(context);
        // isEmpty treats both null and "" as nothing saved, so either case goes to
        // onGetComplaintsFailed.
        if (StringUtils.isEmpty(complaints)) {
            callback.onGetComplaintsFailed();
        } else {
            callback.onGetComplaintsSuccess(complaints);
        }
    }

    /**
     * 提交投诉内容
     */
    public void submitComplaints(Context context, String content, final boolean saveOnFail) {
        LogUtils.info(TAG, "submitComplaints");
        // Device info is read from the context at call time and sent with the content; content is
        // not checked here, so null or empty text goes to the server as is.
        PasswordApi.submitCustomerService(content, DeviceUtils.getDeviceInfo(context),
                new ApiCallback<BaseEntity<Object>>(context, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        if (callback == null) {
                            return;
                        }
                        // A response that arrives but is null, or carries any status other than
                        // STATUS_SUCCESS, is reported the same way as a transport failure.
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            callback.onSubmitComplaintsSuccess(saveOnFail);
                        } else {
                            callback.onSubmitComplaintsFailed(saveOnFail);
                        }
                    }

                    @Override
                    public void onFail() {
                        // The base class's own failure handling runs before the listener hears of
                        // it.
                        super.onFail();
                        if (callback != null) {
                            callback.onSubmitComplaintsFailed(saveOnFail);
                        }
                    }
                });
    }
}
