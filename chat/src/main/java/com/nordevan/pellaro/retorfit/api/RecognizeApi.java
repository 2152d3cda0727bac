package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.recognize.RecognizeGetAnswer;
import com.nordevan.pellaro.retorfit.entity.recognize.RecognizeUploadResult;

import java.io.File;

/**
 * Speech to text: upload a recording, then poll its answer by the returned file id.
 */
public class RecognizeApi {

    public static void uploadFile(String appId, String sessionKey, String userId, File file, int type,
                                  ApiCallback<RecognizeUploadResult> callback) {
        ApiSupport.send(ApiSupport.file().recognizeUpload(ApiSupport.text(appId), ApiSupport.text(sessionKey),
                ApiSupport.text(userId), ApiSupport.text(type), ApiSupport.filePart("file", file)), callback);
    }

    /** Runs on the calling thread; null when the server gave no answer. */
    public static RecognizeGetAnswer getAnswer(String fileId) {
        return ApiSupport.execute(ApiSupport.main().recognizeAnswer(ApiSupport.nz(fileId)));
    }
}
