package com.nordevan.pellaro.presenter.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordevan.pellaro.manager.rating.CallRatingReporter;
import com.nordevan.pellaro.model.call.CallEvluation;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.List;

/**
 * Sends a call's rating (stars, or the problems the user ticked) to the server, and keeps a rating
 * that could not be sent so that the rating page sends it next time.
 */
public class CallEvaluationPresenter {

    private static final String TAG = "CallEvaluationPresenter";
    private static final String PREFS = "call_evaluation";
    private static final String KEY_CALL_ID = "call_id";
    private static final String KEY_EVALUATION = "evaluation";

    /**
     * Results of the presenter. The rating screens name them differently; each is called with the
     * same result, so a screen overrides the names it uses.
     */
    public interface CallEvaluationCallback {
        default void onStart() {
        }

        default void onRequestStart() {
        }

        /** The flag is the save flag given to the submit. */
        default void onSubmitEvaluationSuccess(boolean saveOnFail) {
        }

        default void onSubmitted(boolean saveOnFail) {
        }

        default void onSubmitSuccess(boolean saveOnFail) {
        }

        default void onSubmitEvaluationFailed(boolean saveOnFail) {
        }

        default void onSubmitFailed(boolean saveOnFail) {
        }

        default void onSubmitFail(boolean saveOnFail) {
        }

        default void onGetCallEvaluationSuccess(CallEvluation callEvluation) {
        }

        default void onEvaluationLoaded(CallEvluation callEvluation) {
        }

        default void onGetEvaluation(CallEvluation callEvluation) {
        }

        default void onGetCallEvaluationFailed() {
        }
    }

    private final CallEvaluationCallback callback;

    public CallEvaluationPresenter(CallEvaluationCallback callback) {
        this.callback = callback;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Sends a rating.
     *
     * @param rating     stars 1..5, or -1 when only problems/scores are given
     * @param problems   problem ids or scores, may be null
     * @param saveOnFail handed back to the callbacks (the caller then keeps the rating)
     */
    public void submitEvaluation(String callId, int rating, List<String> problems, final boolean saveOnFail) {
        LogUtils.info(TAG, "submitEvaluation callId=" + callId + " rating=" + rating);
        if (callback != null) {
            callback.onStart();
            callback.onRequestStart();
        }
        String joined = problems == null ? null : TextUtils.join(",", problems);
        CallRatingReporter.submit(callId, rating, joined, new ApiCallback<BaseEntity<Object>>(null, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    notifySuccess(saveOnFail);
                } else {
                    notifyFailed(saveOnFail);
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                notifyFailed(saveOnFail);
            }
        });
    }

    public void submitCallEvaluation(String callId, int rating, List<String> scores, boolean saveOnFail) {
        submitEvaluation(callId, rating, scores, saveOnFail);
    }

    private void notifySuccess(boolean saveOnFail) {
        if (callback == null) {
            return;
        }
        callback.onSubmitEvaluationSuccess(saveOnFail);
        callback.onSubmitted(saveOnFail);
        callback.onSubmitSuccess(saveOnFail);
    }

    private void notifyFailed(boolean saveOnFail) {
        if (callback == null) {
            return;
        }
        callback.onSubmitEvaluationFailed(saveOnFail);
        callback.onSubmitFailed(saveOnFail);
        callback.onSubmitFail(saveOnFail);
    }

    /** Reads the rating kept after a failed send. */
    public void getSavedCallEvaluation(Context context) {
        SharedPreferences sp = prefs(context);
        String callId = sp.getString(KEY_CALL_ID, "");
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(callId)) {
            callback.onGetCallEvaluationFailed();
            return;
        }
        CallEvluation evluation = new CallEvluation(callId, sp.getInt(KEY_EVALUATION, 0));
        callback.onGetCallEvaluationSuccess(evluation);
        callback.onEvaluationLoaded(evluation);
        callback.onGetEvaluation(evluation);
    }

    /** Keeps a rating that could not be sent. */
    public void saveCallEvaluation(Context context, String callId, int evaluation) {
        prefs(context).edit().putString(KEY_CALL_ID, callId).putInt(KEY_EVALUATION, evaluation).apply();
    }

    public void clearSavedCallEvaluation(Context context) {
        prefs(context).edit().remove(KEY_CALL_ID).remove(KEY_EVALUATION).apply();
    }
}
