/*
 * Uploads one encrypted file in fixed-size blocks, one HTTP request per block, on the thread that
 * runs it. run prepares the block layout in the shared FileInfo, then startUpload sends the
 * current block synchronously; each accepted block advances the block index, and checkProgress
 * either reports success or calls startUpload again for the next block. Progress, block
 * completion, success and failure go to UploadResultCallBack, and the FileInfo status is set along
 * the way (1 running, 2 done, 3 failed). Because the block index lives in FileInfo, a resumed task
 * continues from the last accepted block.
 */
package com.nordevan.pellaro.fileupload.breakpointupload;

import retrofit2.Call;
import retrofit2.Response;

import com.nordevan.pellaro.fileupload.breakpointupload.inter.UploadResultCallBack;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.api.CrashUploadApi;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;
import java.util.Map;

/**
 * @类描述:分块上传的一个任务抽象
 */
public class BreakUploadTask implements Runnable {
    private static final String TAG = "BreakUploadTask";
    private FileInfo mFileInfo;

    private UploadResultCallBack mUploadResultCallBack;

    private static final int UPLOAD_SUCCESS_CODE =1;
    private static final String FILE_UPLOAD_BACK_URL_KEY = "url";

    /**
     * Request for the block in flight; kept so cancelTask can abort it from another thread.
     */
    private Call<BaseEntity<Map<String, String>>> entityCall;

    BreakUploadTask(FileInfo fileInfo, UploadResultCallBack uploadResultCallBack) {
        this.mFileInfo = fileInfo;
        this.mUploadResultCallBack = uploadResultCallBack;
    }

    /**
     * A missing file or any other setup error reports onError and stops before any request is
     * made; onStart fires only after setup succeeds.
     */
    @Override
    public void run() {
        try {
            prepareFileData();
            callOnStart();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, "prepareFileData:failed!");
            callFailed();
            return;
        }
        startUpload();
    }

    /**
     * Computes the layout only while the total size is still 0, so a FileInfo restored with its
     * block index keeps its position. The block count rounds up: a 10-byte file with 4-byte blocks
     * gives 10/4 = 2 full blocks and a remainder of 2, so 3 blocks.
     */
    private void prepareFileData() throws Exception {
        if (mFileInfo.getmTotalSize() == 0) {
            File file = new File(mFileInfo.getmFileEncryptPath());
            if (!file.exists()) {
                throw new Exception("file not exist!");
            }
            long totalSize = file.length();
            mFileInfo.setmTotalSize(totalSize);
            int totalBlockCount = (int) (totalSize / mFileInfo.getmOneBlockSize());
            int remainingBlockSize = (int) (totalSize % mFileInfo.getmOneBlockSize());
            mFileInfo.setmTotalBlockCount(totalBlockCount + (remainingBlockSize > 0 ? 1 : 0));
            mFileInfo.setmFinishedSize(0);
            mFileInfo.setmCurrentBlockIndex(0);
        }
        mFileInfo.setmStatus(1);
    }

    /**
     * Runs after each accepted block. Because it calls startUpload directly, each remaining block
     * adds a stack frame on the same thread. The url in the last block's response becomes the
     * file's server url.
     */
    private void checkProgress(String url) {
        if (mFileInfo.getmCurrentBlockIndex() >= mFileInfo.getmTotalBlockCount()) {
            LogUtils.i(TAG, "checkProgress:finished!");
            mFileInfo.setmServerUrl(url);
            callSuccess();
        } else {
            LogUtils.i(TAG, "checkProgress:startUpload continue! currenIndex =" + mFileInfo.getmCurrentBlockIndex() + " totalCount=" + mFileInfo.getmTotalBlockCount());
            startUpload();
        }
    }

    /**
     * The byte range is inclusive and derived from the block index: with 4-byte blocks, index 2
     * and a 10-byte file, start = 8 and end = 11, which is clamped to 9. A start past the end is
     * pulled back to the start of the last block.
     */
    private void startUpload() {
        LogUtils.i(TAG, "startUpload: currentBlockIndex=" + mFileInfo.getmCurrentBlockIndex() + " totalSize=" + mFileInfo.getmTotalSize());
        long start = mFileInfo.getmCurrentBlockIndex() * mFileInfo.getmOneBlockSize();
        long end = (mFileInfo.getmCurrentBlockIndex() + 1) * mFileInfo.getmOneBlockSize() - 1;
        long totalSize = mFileInfo.getmTotalSize();
        if (start >= totalSize) {
            start = (mFileInfo.getmTotalBlockCount() - 1) * mFileInfo.getmOneBlockSize();
        }
        if (end >= totalSize) {
            end = totalSize - 1;
        }

        entityCall = CrashUploadApi.upload(
                mFileInfo.getmFileId(),
                mFileInfo.getmRelateFileId(),
                mFileInfo.getmFileEncryptPath(),
                start,
                end,
                totalSize
                , new FileBreakPointUploadRequestBody(mFileInfo.getmOneBlockSize(),
                        mFileInfo.getmFileId(),
                        new File(mFileInfo.getmFileEncryptPath()),
                        start,
                        end,
                        new FileBreakPointUploadRequestBody.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // num is the absolute file offset reached, not the bytes sent in
                                // this block, so it is reported directly against the total size.
                                BreakUploadTask.this.mFileInfo.setmCurrentFinishedSize(num);
                                callProgress(BreakUploadTask.this.mFileInfo.getmTotalSize(), BreakUploadTask.this.mFileInfo.getmCurrentFinishedSize());
                            }

                            @Override
                            public void uploadBreak() {
                                LogUtils.i(TAG, "startUpload:uploadBreak!!!");
                            }
                        }));
        try {
            // Blocking call; it runs on the task's own thread.
            Response<BaseEntity<Map<String, String>>> response = entityCall.execute();
            if (response == null) {
                callFailed();
                LogUtils.i(TAG, "startUpload:response is null>error!");
                return;
            }
            if (response.isSuccessful()) {
                BaseEntity<Map<String, String>> baseEntity = response.body();

                int status = baseEntity.getStatus();

                // Status 0 means the server accepted the block. Finished size is recomputed as
                // index times block size; for example, 2 accepted 4-byte blocks give 8.
                if (status == 0) {
                    mFileInfo.setBlockIndexPlus();
                    mFileInfo.setmFinishedSize(mFileInfo.getmCurrentBlockIndex() * mFileInfo.getmOneBlockSize());
                    callBlockUpdate();
                    checkProgress(baseEntity.getPayload().get(FILE_UPLOAD_BACK_URL_KEY));
                    return;
                } else {
                    LogUtils.i(TAG, "startUpload:status is not success! status=" + status);
                    //这里服务器状态码不对,那么就更据自己逻辑,让块下标和finishedSize清零.
                    cleanBlockCacheInfo();
                }
            } else {
                LogUtils.i(TAG, "startUpload:response is not success>error!");
            }
            // Reached for a rejected status or an unsuccessful HTTP response; only the
            // rejected-status path resets the block position first.
            callFailed();
        } catch (Exception e) {
            e.printStackTrace();
            callFailed();
        }
    }

    /**
     * Resets only the index and the finished size; total size and block count stay, so a later run
     * restarts from the first block without recomputing the layout.
     */
    private void cleanBlockCacheInfo() {
        mFileInfo.setmCurrentBlockIndex(0);
        mFileInfo.setmFinishedSize(0);
    }

    private void callProgress(long total, long current) {
        mFileInfo.setmStatus(1);
        if (mUploadResultCallBack != null) {
            mUploadResultCallBack.onProgress(total, current);
        }
    }

    private void callSuccess() {
        mFileInfo.setmStatus(2);
        if (mUploadResultCallBack != null) {
            entityCall = null;
            mUploadResultCallBack.onSuccess();
        }
    }

    private void callFailed() {
        mFileInfo.setmStatus(3);
        if (mUploadResultCallBack != null) {
            mUploadResultCallBack.onError();
        }
    }

    private void callOnStart() {
        if (mUploadResultCallBack != null) {
            mUploadResultCallBack.onStart();
        }
    }

    private void callBlockUpdate() {
        mFileInfo.setmStatus(1);
        if (mUploadResultCallBack != null) {
            mUploadResultCallBack.onBlockProgressUpdate();
        }
    }

    /**
     * 0 when there is no FileInfo; otherwise the status code set by the call methods.
     */
    public int getUploadStatus() {
        if (mFileInfo == null) {
            return 0;
        }
        return mFileInfo.getmStatus();
    }

    /**
     * Cancelling makes the blocking execute in startUpload end with an exception, which reports
     * failure.
     */
    public void cancelTask() {
        if (entityCall != null) {
            try {
                entityCall.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
