/*
 * Recognises the text in one picture and reports the lines. The Bitmap overload writes the picture
 * as a JPEG into the cache folder, then hands it to the File overload. The File overload uploads
 * the file and, once the server accepts it, polls for the answer with the returned file id.
 * Success, failure and the daily-limit case each reach the callback through one helper. release()
 * nulls the callback so late network answers are dropped. The File overload deletes the file it is
 * given once the upload answers, so callers must pass a file they can lose.
 */
package com.nordevan.pellaro.presenter.ocr;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.jsbridge.manager.RecognizeManager;
import com.nordevan.pellaro.retorfit.api.RecognizeApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.OcrAnalyseResult;
import com.nordevan.pellaro.retorfit.entity.recognize.RecognizeGetAnswer;
import com.nordevan.pellaro.retorfit.entity.recognize.RecognizeUploadResult;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Recognises the text of a page: the picture goes to the recognition server (RecognizeApi.uploadFile, type 1 =
 * picture), then its answer is polled (RecognizeManager.loopGetAnswer); the answer's lines come back as an
 * OcrAnalyseResult. Code 2 from the server = the day's recognitions are used up.
 */
public class OcrAnalysePresenter {

    private static final String TAG = "OcrAnalysePresenter";
    /**
     * Sent with every upload from this class; no other recognition type is used here.
     */
    public static final int RECOGNIZE_TYPE_IMAGE = 1;

    public interface OcrAnalyseCallback {
        void onSuccess(OcrAnalyseResult ocrAnalyseResult);

        void onFailed(String errorMsg);

        /**
         * Both limit hooks are empty defaults, and maxTimes calls both, so an implementer
         * overrides whichever one it uses.
         */
        default void onMaxTimes(String tipMsg) {
        }

        default void onMoreThanMaxTimes(String tipMsg) {
        }
    }

    /**
     * Nulled by release(); every report goes through a null check, so answers that arrive after
     * release are dropped.
     */
    private OcrAnalyseCallback callback;

    public OcrAnalysePresenter(OcrAnalyseCallback callback) {
        this.callback = callback;
    }

    public void analyse(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            failed("no picture");
            return;
        }
        // The millisecond time keeps the name distinct between calls.
        File file = new File(context.getCacheDir(), "ocr_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null on.
            failed(String.valueOf(e.getMessage()));
            return;
        }
        analyse(context, file);
    }

    public void analyse(Context context, final File file) {
        RecognizeApi.uploadFile("ocr", "", SessionConfig.getUserId(VanishApplication.getAppContext()), file,
                RECOGNIZE_TYPE_IMAGE, new ApiCallback<RecognizeUploadResult>(context, false, true, false) {
                    @Override
                    public void onNetworkSuccess(RecognizeUploadResult result, Response<RecognizeUploadResult> response) {
                        super.onNetworkSuccess(result, response);
                        // Codes are checked in order: code 2 is tested before the general "not 1"
                        // test, because it would otherwise be reported as a plain failure.
                        if (result == null) {
                            failed("upload failed");
                        } else if (result.getCode() == 2) {
                            maxTimes(result.getNote());
                        } else if (result.getCode() != 1 || result.getData() == null) {
                            failed(result.getNote());
                        } else {
                            // Only an accepted upload with data starts polling; every other branch
                            // ends here with a report.
                            poll(result.getData().getFileId());
                        }
                        // Runs after every branch, including the polling one, because the server
                        // already holds its copy once the upload has answered.
                        file.delete();
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        // A failed request also removes the temporary file before the screen hears
                        // of it.
                        file.delete();
                        failed("network error");
                    }
                });
    }

    private void poll(String fileId) {
        RecognizeManager.loopGetAnswer(fileId, new RecognizeManager.GetAnswerListener() {
            @Override
            public void getAnswerSuccess(String id, RecognizeGetAnswer answer) {
                // A missing answer, a code other than 1 or missing data ends the poll. Within that
                // case, code 2 is still told apart as the limit case.
                if (answer == null || answer.getCode() != 1 || answer.getData() == null) {
                    if (answer != null && answer.getCode() == 2) {
                        maxTimes(answer.getNote());
                    } else {
                        failed(answer == null ? "no answer" : answer.getNote());
                    }
                    return;
                }
                List<String> lines = new ArrayList<>();
                String text = answer.getData().getAnswer();
                if (text != null) {
                    // Splits on LF or CRLF. For example, "a\r\nb" becomes ["a", "b"]. String.split
                    // drops trailing empty strings, so "a\n\n" gives only ["a"].
                    for (String line : text.split("\\r?\\n")) {
                        lines.add(line);
                    }
                }
                // A null answer text still yields a success with an empty line list.
                if (callback != null) {
                    callback.onSuccess(new OcrAnalyseResult(lines));
                }
            }

            @Override
            public void getAnswerFailed(String id, String msg) {
                LogUtils.e(TAG, "answer failed " + msg);
                failed(msg);
            }
        });
    }

    private void failed(String msg) {
        if (callback != null) {
            callback.onFailed(msg);
        }
    }

    /**
     * Calls both limit hooks with the same note.
     */
    private void maxTimes(String msg) {
        if (callback != null) {
            callback.onMaxTimes(msg);
            callback.onMoreThanMaxTimes(msg);
        }
    }

    public void release() {
        callback = null;
    }

    /**
     * Same as release(); there is nothing else to free.
     */
    public void destroy() {
        release();
    }
}
