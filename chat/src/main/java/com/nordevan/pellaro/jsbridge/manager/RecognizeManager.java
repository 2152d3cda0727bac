/*
 * Runs speech recognition of a recorded audio file against the remote service. uploadFile sends
 * the file with the session's user id through RecognizeApi and yields a fileId. That fileId is
 * then passed to loopGetAnswer, which polls RecognizeApi.getAnswer on a background thread and
 * reports the last answer on the UI thread. Each method reports through its own listener
 * interface, and any listener may be null.
 */
package com.nordevan.pellaro.jsbridge.manager;

import static com.nordevan.pellaro.jsbridge.ConstantData.LOOP_GET_ANSWER_INTERVAL_MILLS;
import static com.nordevan.pellaro.jsbridge.ConstantData.MAX_LOOP_GET_ANSWER_TIMES;

import retrofit2.Response;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.retorfit.api.RecognizeApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.recognize.RecognizeGetAnswer;
import com.nordevan.pellaro.retorfit.entity.recognize.RecognizeUploadResult;
import com.nordevan.pellaro.utils.ExceptionUtils;

import java.io.File;
import java.util.concurrent.Callable;

public class RecognizeManager {
    /**
     * 轮询获取转写后文字结果
     *
     * @param fileId   上传文件成功后返回值
     * @param listener 获取转写结果监听器
     */
    public static void loopGetAnswer(final String fileId, final GetAnswerListener listener) {
        // Polling blocks with Thread.sleep, so it runs on the background executor, and the
        // continuation below switches to the UI thread.
        Task.call(new Callable<RecognizeGetAnswer>() {
            @Override
            public RecognizeGetAnswer call() throws InterruptedException {
                RecognizeGetAnswer answer = null;
                // At most 10 requests are made. With a 1 s wait after each non-final answer,
                // polling ends after roughly ten seconds plus request time.
                for (int i = 0; i < MAX_LOOP_GET_ANSWER_TIMES; i++) {
                    answer = RecognizeApi.getAnswer(fileId);
                    // A null reply is retried at once, without the wait.
                    if (answer != null) {
                        int code = answer.getCode();
                        // Codes 1 and -1 both end polling. The -1 answer is still returned, so the
                        // listener receives it as a success and has to check the code itself.
                        if (code == 1) {
                            return answer;
                        } else if (code == -1) {
                            //查询结果失败
                            return answer;
                        }
                        Thread.sleep(LOOP_GET_ANSWER_INTERVAL_MILLS);
                    }
                }
                // Reached when no final code arrived in time. It returns the last reply, which may
                // be null or carry a non-final code.
                return answer;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<RecognizeGetAnswer, Void>() {
            @Override
            public Void then(Task<RecognizeGetAnswer> task) {
                // An interrupted sleep or an exception from getAnswer faults the task, and the
                // failure is reported with its stack trace.
                if (task.isFaulted()) {
                    if (listener != null) {
                        listener.getAnswerFailed(fileId, ExceptionUtils.getStackTrace(task.getError()));
                    }
                } else if (task.isCancelled()) {
                    if (listener != null) {
                        listener.getAnswerFailed(fileId, "task is canceled");
                    }
                } else {
                    if (listener != null) {
                        listener.getAnswerSuccess(fileId, task.getResult());
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 上传音频文件
     *
     * @param context  上下文
     * @param filePath 音频文件路径
     * @param listener 上传结果监听器
     */
    public static void uploadFile(Context context, String filePath, final UploadFileListener listener) {
        //转写服务的应用标识
        final String appid = "YOUR_APP_ID";
        //转写服务的会话校验key
        final String checkSessionKey = "YOUR_CHECK_SESSION_KEY";
        //上传音频文件接口,第三个参数为userId
        RecognizeApi.uploadFile(appid, checkSessionKey, SessionConfig.getUserId(VanishApplication.getAppContext()), new File(filePath),
                0, new ApiCallback<RecognizeUploadResult>(context, false, true, false) {

                    @Override
                    public void onNetworkSuccess(RecognizeUploadResult recognizeUploadResult, Response<RecognizeUploadResult> response) {
                        super.onNetworkSuccess(recognizeUploadResult, response);
                        if (recognizeUploadResult == null) {
                            if (listener != null) {
                                listener.uploadFailed("uploadFile recognizeUploadResult is null>error!");
                            }
                            return;
                        }
                        int code = recognizeUploadResult.getCode();
                        if (code == 1) {//操作成功
                            RecognizeUploadResult.Data data = recognizeUploadResult.getData();
                            if (data == null) {
                                if (listener != null) {
                                    listener.uploadFailed("uploadFile code=" + code + ",data is null>error!");
                                }
                                return;
                            }
                            if (listener != null) {
                                listener.uploadSuccess(data.getFileId());
                            }
                        } else {//操作失败
                            if (listener != null) {
                                listener.uploadFailed("uploadFile code=" + code + ",note=" + recognizeUploadResult.getNote());
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        if (listener != null) {
                            listener.uploadFailed("network error!");
                        }
                    }
                });
    }

    public interface UploadFileListener {
        /**
         * Receives the fileId that loopGetAnswer expects.
         */
        void uploadSuccess(String fileId);

        void uploadFailed(String errorNote);
    }

    public interface GetAnswerListener {
        /**
         * Receives the final or last polled answer, which may be null.
         */
        void getAnswerSuccess(String fileId, RecognizeGetAnswer answer);

        void getAnswerFailed(String fileId, String errorNote);
    }
}
