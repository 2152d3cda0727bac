/*
 * Creates a meeting from a topic and, on success, enters it and closes the calling page.
 * createMeeting checks the topic, sets the creating flag, shows progress and sends the request;
 * the response handler clears the flag and either enters the conference and calls hideProgress and
 * finishPage, or reports the failure through createMeetingFailed. loadData shows a fixed support
 * tip, and onFeedbackClick opens the feedback page unless the tap is a fast repeat. Every call on
 * callback is guarded, so a null callback only drops the UI updates.
 */
package com.weldefen.vp.meeting.create;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.setting.TucaoActivity;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.weldefen.data.conference.ConferenceDataManager;
import com.weldefen.data.database.biz.pojo.ConferencePojo;

/**
 * Creates a meeting on the server (a group with this user as host) and takes the user into it.
 */
public class CreateMeetingPresenter {

    private static final String TAG = "CreateMeetingPresenter";

    public interface CreateMeetingCallback {
        void showSupportTip(String supportTip);

        void hideProgress();

        void showProgress(String title);

        void finishPage();

        void createMeetingFailed(String errorMsg);
    }

    private final CreateMeetingCallback callback;
    /**
     * Set just before the request and cleared in both onSuccess and onFail; while it is true,
     * createMeeting returns at once, so only one request is in flight.
     */
    private boolean creating;

    public CreateMeetingPresenter(CreateMeetingCallback callback) {
        this.callback = callback;
    }

    public void loadData() {
        if (callback != null) {
            callback.showSupportTip(VanishApplication.getAppContext().getString(R.string.function_phone_conference));
        }
    }

    public void onFeedbackClick(Context context) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        TucaoActivity.start(context);
    }

    public void createMeeting(final Context context, String topic) {
        if (creating) {
            return;
        }
        // A null or empty topic shows the toast and passes the same text to createMeetingFailed;
        // creating stays false, so the user can retry at once.
        if (TextUtils.isEmpty(topic)) {
            ToastUtils.show(R.string.toast_please_input_conference_name);
            if (callback != null) {
                callback.createMeetingFailed(context.getString(R.string.toast_please_input_conference_name));
            }
            return;
        }
        creating = true;
        if (callback != null) {
            callback.showProgress(context.getString(R.string.start_meeting_ing));
        }
        GroupApi.createMeeting(topic, new ApiCallback<BaseEntity<ConferencePojo>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<ConferencePojo> entity) {
                creating = false;
                // pojo is non-null only when the entity exists and its status equals
                // STATUS_SUCCESS; a successful status whose payload has an empty confId still
                // takes the failure branch.
                ConferencePojo pojo = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS ? entity.getPayload() : null;
                if (pojo == null || TextUtils.isEmpty(pojo.getConfId())) {
                    // The server message may be null or empty; then no toast is shown and
                    // createMeetingFailed receives null or the empty text.
                    String msg = entity == null ? null : entity.getMsg();
                    LogUtils.info(TAG, "createMeeting failed " + msg);
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    }
                    if (callback != null) {
                        callback.createMeetingFailed(msg);
                    }
                    return;
                }
                // The creator is the only participant when the meeting page opens.
                ConferenceDataManager.getInstance().enterConference(context, pojo, 1);
                if (callback != null) {
                    callback.hideProgress();
                    callback.finishPage();
                }
            }

            @Override
            public void onFail() {
                // The base class failure handling runs before the flag is cleared and
                // createMeetingFailed(null) is called.
                super.onFail();
                creating = false;
                if (callback != null) {
                    callback.createMeetingFailed(null);
                }
            }
        });
    }
}
