/*
 * Coordinates multi-file uploads per chat message, keyed by the message's upload id. commitTask
 * either resumes an existing MessageTask or, on a background thread, loads a cached MessageInfo or
 * builds one by encrypting the files and asking the server for a file id per file. Then, on the UI
 * thread, it creates, registers and starts a MessageTask on a shared five-thread pool. A
 * cancellation token per upload id covers the span before the MessageTask exists, so cancelTask
 * can stop either phase. Progress reported through onProgress is forwarded on the UI thread to the
 * listener subscribed under the same id.
 */
package com.nordevan.pellaro.fileupload.breakpointupload;

import android.text.TextUtils;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.fileupload.ChatMessage;
import com.nordevan.pellaro.fileupload.UploadProgressListener;
import com.nordevan.pellaro.fileupload.breakpointupload.inter.EncryptFileListInterface;
import com.nordevan.pellaro.fileupload.breakpointupload.inter.OnFileUploadListener;
import com.nordevan.pellaro.fileupload.breakpointupload.inter.OnUploadProgressUpdateListener;
import com.nordevan.pellaro.manager.EncryptManager;
import com.nordevan.pellaro.retorfit.api.CrashUploadApi;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @类描述:对所有任务进行管理
 */
public class BreakUploadTaskManager implements OnUploadProgressUpdateListener {

    private static final String TAG = "BreakUploadTaskManager";
    private static final String DIVIDER = ",";
    private static final int MAX_THREAD_SIZE = 5;
    private static volatile BreakUploadTaskManager instance;

    /**
     * Shared by every MessageTask, so at most five jobs submitted to it run at once across all
     * messages.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(MAX_THREAD_SIZE);

    /**
     * Entries are added once preprocessing succeeds and nothing in this class removes them, so a
     * later commitTask for the same id resumes the existing task.
     */
    private Map<String, MessageTask> messageTaskMap = new ConcurrentHashMap<>();

    //新建了一个map,用来管理一下消息从开始到预处理的一段取消状态
    private Map<String, CancellationTokenSource> mPreDealDataCancelTokenMap = new ConcurrentHashMap<>();

    /**
     * Listeners keyed by upload id; onProgress looks them up by the msgId a MessageTask reports.
     */
    private ConcurrentHashMap<String, UploadProgressListener> mProgressMap = new ConcurrentHashMap<>();

    public static BreakUploadTaskManager getInstance() {
        if (instance == null) {
            synchronized (BreakUploadTaskManager.class) {
                if (instance == null) {
                    instance = new BreakUploadTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns early when no instance exists, so cleaning never creates the singleton.
     */
    public static void staticCleanData() {
        if (instance == null) {
            return;
        }
        getInstance().cleanData();
    }

    /**
     * Clears only the progress listeners; tasks and pending tokens stay.
     */
    private void cleanData() {
        mProgressMap.clear();
    }

    /**
     * Both parts run independently: a running MessageTask is stopped, and a token still registered
     * for preprocessing is removed and cancelled. Either may be absent; once preprocessing has
     * finished, only the task exists.
     */
    public void cancelTask(String messageId) {
        MessageTask messageTask = messageTaskMap.get(messageId);
        if (messageTask == null) {
            LogUtils.i(TAG, "cancelTask:task not existed! id=" + messageId);
        } else {
            messageTask.stopTasks();
        }

        CancellationTokenSource cancellationTokenSource = mPreDealDataCancelTokenMap.remove(messageId);
        if (cancellationTokenSource != null) {
            try {
                LogUtils.i(TAG, "cancelTask:has cancellationTokenSource and cancel it!");
                cancellationTokenSource.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void commitTask(ChatMessage chatMsg,
                           EncryptFileListInterface encryptFileListInterface,
                           final OnFileUploadListener onChatFileUploadListener) {
        if (chatMsg == null) {
            LogUtils.i(TAG, "commitTask:chatMsg is null>error!");
            return;
        }
        // An existing task only gets the new listener and is resumed; encryption and the id lookup
        // are not repeated.
        MessageTask messageTask = messageTaskMap.get(chatMsg.getUploadId());
        if (messageTask != null) {
            messageTask.setmOnChatFileUploadListener(onChatFileUploadListener);
            LogUtils.i(TAG, "commitTask:task existed! id=" + chatMsg.getUploadId());
            messageTask.resumeStartTasks(mExecutorService);
        } else {
            // Registered before the background work starts so cancelTask can reach it at once; it
            // is removed when the continuation runs or by cancelTask.
            CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
            mPreDealDataCancelTokenMap.put(chatMsg.getUploadId(), cancellationTokenSource);
            // Both stages use the same token: a cancel before the background step starts ends it
            // as cancelled, and a cancel before the UI continuation runs skips that continuation,
            // so no MessageTask is created and no result is reported.
            Task.call(new Callable<MessageInfo>() {
                @Override
                public MessageInfo call() throws Exception {
                    // A cached record skips encryption and the server lookup and reuses the file
                    // ids from an earlier attempt.
                    MessageInfo messageInfo = BreakPointCache.getInstance().getMessageInfo(chatMsg.getUploadId());
                    if (messageInfo == null) {
                        LogUtils.i(TAG, "commitTask:no local breakpoint cache! id=" + chatMsg.getUploadId());
                        if (encryptFileListInterface == null) {
                            throw new Exception("commitTask:encryptFileListInterface is null>error!");
                        }
                        List<EncryptManager.EncryptedFile> filePathAndKeyList = encryptFileListInterface.encryptFileList(chatMsg);
                        if (!ListUtils.isNotEmpty(filePathAndKeyList)) {
                            throw new Exception("commitTask:filePathAndKeyList is null!");
                        }
                        // Index of the first original file, or -1; non-original files are linked
                        // to that file's id below.
                        int relateIndex = getRelateIndex(filePathAndKeyList);
                        List<String> fileIdList = getFileIdListInNet(filePathAndKeyList, chatMsg.getUploadSourceType());
                        int listSize = filePathAndKeyList.size();
                        // Ids are matched to files by position, so the lookup must return exactly
                        // one id per file; any mismatch fails the whole commit.
                        if (fileIdList == null || listSize != fileIdList.size()) {
                            throw new Exception("commitTask:Size not equal!");
                        }
                        messageInfo = new MessageInfo();
                        messageInfo.setMsgId(chatMsg.getUploadId());
                        List<FileInfo> fileInfoList = new ArrayList<>(2);
                        for (int i = 0; i < listSize; i++) {
                            EncryptManager.EncryptedFile encryptedFile = filePathAndKeyList.get(i);
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.setmCurrentBlockIndex(0);
                            fileInfo.setmFileId(fileIdList.get(i));
                            fileInfo.setmFileEncryptPath(encryptedFile.getEncryptPath());
                            // Original files get no related id, and when there is no original file
                            // no file gets one.
                            if (!encryptedFile.isOriginal() && relateIndex >= 0) {
                                fileInfo.setmRelateFileId(fileIdList.get(relateIndex));
                            }
                            fileInfoList.add(fileInfo);
                        }
                        messageInfo.setmFileInfoList(fileInfoList);
                        // Saved before returning so that a later commit for the same id finds it
                        // at the lookup above.
                        BreakPointCache.getInstance().saveMsgInfo(chatMsg.getUploadId(), messageInfo);
                    }
                    return messageInfo;
                }
            }, Task.BACKGROUND_EXECUTOR, cancellationTokenSource.getToken())
                    .continueWith(new Continuation<MessageInfo, Object>() {
                        @Override
                        public Object then(Task<MessageInfo> task) {
                            // Any exception from the background step, including the checks above,
                            // ends here on the UI thread. The token is removed only when a
                            // listener is present.
                            if (task.getError() != null) {
                                LogUtils.i(TAG, "commitTask:" + ExceptionUtils.getStackTraceString(task.getError()));
                                if (onChatFileUploadListener != null) {
                                    //先从同步取消的map中拿掉
                                    mPreDealDataCancelTokenMap.remove(chatMsg.getUploadId());
                                    onChatFileUploadListener.onUploadResult(false, null);
                                }
                                return null;
                            }
                            MessageInfo messageInfo = task.getResult();
                            // The task is put in messageTaskMap before it starts, and the token is
                            // removed only afterwards, so there is no point where cancelTask finds
                            // neither.
                            MessageTask messageTask = new MessageTask(chatMsg, messageInfo, onChatFileUploadListener, BreakUploadTaskManager.this);
                            messageTask.dealTaskInfo();
                            messageTaskMap.put(chatMsg.getUploadId(), messageTask);
                            messageTask.startTasks(mExecutorService);
                            //先从同步取消的map中拿掉
                            mPreDealDataCancelTokenMap.remove(chatMsg.getUploadId());
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR, cancellationTokenSource.getToken());
        }
    }

    /**
     * Sends one entry per file (md5, original flag "1" or "0", and the suffix when present) as a
     * JSON array, then maps the reply back to the files by md5. Returns null when any file lacks
     * an id or the request throws.
     */
    public List<String> getFileIdListInNet(List<EncryptManager.EncryptedFile> filePathAndKeyList, String uploadSource) {
        List<Md5Data> md5DataList = new ArrayList<>(2);
        int listSize = filePathAndKeyList.size();
        for (int i = 0; i < listSize; i++) {
            Md5Data md5Data = new Md5Data();
            EncryptManager.EncryptedFile encryptedFile = filePathAndKeyList.get(i);
            md5Data.setMd5sum(encryptedFile.getMd5());
            md5Data.setIs_org(encryptedFile.isOriginal() ? "1" : "0");
            if (!TextUtils.isEmpty(encryptedFile.getSuffix())) {
                md5Data.setSuffix(encryptedFile.getSuffix());
            }
            md5DataList.add(md5Data);
        }
        try {
            String md5DataDateListStr = GsonHelper.getInstance().toJson(md5DataList);
            Map<String, String> resultMap = CrashUploadApi.getFileIdMap(md5DataDateListStr, uploadSource);
            List<String> fileIdList = new ArrayList<>();
            for (int i = 0; i < listSize; i++) {
                String md5 = filePathAndKeyList.get(i).getMd5();
                String fileId = resultMap.get(md5);
                if (TextUtils.isEmpty(fileId)) {
                    LogUtils.i(TAG, "getFileIdListInNet:fileId is null>error!");
                    return null;
                }
                //值可能含有多个以逗号分隔的id,取第一个,其余留给下一个相同md5的文件
                String[] split = fileId.split(DIVIDER);
                fileIdList.add(split[0]);
                if (split.length > 1) {
                    // Example: two files share md5 m and the reply maps m to "a,b". The first file
                    // takes a, the entry becomes "b", and the second file takes b. Without this
                    // step both files would get a.
                    resultMap.put(md5, fileId.substring(fileId.indexOf(DIVIDER) + DIVIDER.length()));
                }
            }
            return fileIdList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the first original file counts; returns -1 for a null list or when no file is original.
     */
    public int getRelateIndex(List<EncryptManager.EncryptedFile> encryptedFileList) {
        if (encryptedFileList == null) {
            return -1;
        }
        int size = encryptedFileList.size();
        for (int i = 0; i < size; i++) {
            EncryptManager.EncryptedFile encryptedFile = encryptedFileList.get(i);
            if (encryptedFile.isOriginal()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onProgress(String msgId, final long progress, final long total) {
        final UploadProgressListener uploadProgressListener = mProgressMap.get(msgId);

        if (uploadProgressListener != null) {
            Task.call(new Callable<Object>() {
                @Override
                public Object call() {
                    uploadProgressListener.onProgress(progress, total);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Removes entries by key: the strings passed in are the ids used in subscribeUploadListener.
     */
    public void removeCallBackByUrl(List<String> ids) {
        if (!ListUtils.isNotEmpty(ids)) {
            LogUtils.i(TAG, "removeCallBackByUrl:urlList is null>error!");
            return;
        }
        for (String url : ids) {
            mProgressMap.remove(url);
        }
    }

    /**
     * Ignores an empty id. A second subscription for the same id replaces the first, and a null
     * listener makes ConcurrentHashMap.put throw.
     */
    public void subscribeUploadListener(String id, UploadProgressListener uploadProgressListener) {
        if (TextUtils.isEmpty(id)) {
            LogUtils.i(TAG, "subscribeUploadListener:uploadId is null>error!");
            return;
        }
        mProgressMap.put(id, uploadProgressListener);
    }


    /**
     * Payload entry for the file id request. Gson writes the field names md5sum, is_org and suffix
     * as JSON keys, and leaves suffix out when it was never set.
     */
    private static class Md5Data {
        /**
         * md5sum : b8995daf1cf3e214a1188170866e77ff
         * is_org : 0/1
         * subfix ：.jpg /.doc等
         */

        private String md5sum;
        private String is_org;
        private String suffix;

        public String getIs_org() {
            return is_org;
        }

        public String getMd5sum() {
            return md5sum;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setIs_org(String is_org) {
            this.is_org = is_org;
        }

        public void setMd5sum(String md5sum) {
            this.md5sum = md5sum;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }
    }

}
