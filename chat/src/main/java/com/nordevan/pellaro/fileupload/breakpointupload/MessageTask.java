/*
 * Drives the upload of one chat message's files. dealTaskInfo builds one BreakUploadTask per
 * FileInfo with this object as its callback; startTasks then submits them all to an executor, or
 * resumeStartTasks resubmits only the failed ones. The callbacks become message-level events: each
 * block update saves the MessageInfo to BreakPointCache under the message's upload id, progress is
 * recomputed over all files, and success is reported only once every file is SUCCESS. dealTaskInfo
 * must run first, or the start methods find an empty list and return.
 */
package com.nordevan.pellaro.fileupload.breakpointupload;

import com.nordevan.pellaro.fileupload.ChatMessage;
import com.nordevan.pellaro.fileupload.breakpointupload.inter.OnFileUploadListener;
import com.nordevan.pellaro.fileupload.breakpointupload.inter.OnUploadProgressUpdateListener;
import com.nordevan.pellaro.fileupload.breakpointupload.inter.UploadResultCallBack;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 *  针对消息文件的管理
 */
public class MessageTask implements UploadResultCallBack {

    private static final String TAG = "MessageTask";
    /**
     * Filled only by dealTaskInfo, which appends, so a second call adds another task per file.
     */
    private List<BreakUploadTask> mBreakUploadTaskList = new ArrayList<>();
    private ChatMessage mChatMsg;
    private MessageInfo mMessageInfo;
    private OnFileUploadListener mOnChatFileUploadListener;
    private OnUploadProgressUpdateListener mOnUploadProgressUpdateListener;
    private int status = 0;
    public MessageTask(ChatMessage chatMessage, MessageInfo messageInfo, OnFileUploadListener mOnFileUploadListener, OnUploadProgressUpdateListener onUploadProgressUpdateListener) {
        mChatMsg = chatMessage;
        mMessageInfo = messageInfo;
        mOnChatFileUploadListener = mOnFileUploadListener;
        mOnUploadProgressUpdateListener = onUploadProgressUpdateListener;
    }

    /**
     * False when no MessageInfo was given; otherwise true when every file is SUCCESS, which
     * includes an empty file list.
     */
    private boolean isSuccess(){
        if(mMessageInfo != null){
            return mMessageInfo.isAllSuccess();
        }else{
            return false;
        }
    }

    public void dealTaskInfo() {
        BreakUploadTask tempUploadTask;
        if (mMessageInfo == null) {
            LogUtils.log(TAG, "dealTaskInfo:mMessageInfo is null>error!");
            return;
        }
        List<FileInfo> fileInfoList = mMessageInfo.getmFileInfoList();
        for (int i = 0; i < fileInfoList.size(); i++) {
            // Passing this routes every task's events into the callbacks below.
            tempUploadTask = new BreakUploadTask(fileInfoList.get(i), this);
            mBreakUploadTaskList.add(tempUploadTask);
        }
    }

    public OnFileUploadListener getmOnChatFileUploadListener() {
        return mOnChatFileUploadListener;
    }

    @Override
    public void onBlockProgressUpdate() {
        // Saves the whole MessageInfo, not just the reporting file, under mChatMsg.getUploadId().
        LogUtils.log(TAG, "onBlockProgressUpdate!");
        // 每次都保存一次，无论成功与否
        BreakPointCache.getInstance().saveMsgInfo(mChatMsg.getUploadId(), mMessageInfo);
    }

    @Override
    public void onError() {
        LogUtils.log(TAG, "onError:!");
        // Each onError call reports failure for the whole message with a null URL list, whichever
        // file failed.
        if (mOnChatFileUploadListener != null) {
            mOnChatFileUploadListener.onUploadResult(false, null);
        }
    }

    @Override
    public void onProgress(long currentProgress, long currentTotalSize) {
        LogUtils.log(TAG, "onProgress:!");
        // The arguments are ignored and totals are recomputed over all files, e.g. files of 2,000
        // and 1,000 bytes with 500 and 1,000 done give 1,500 of 3,000.
        long tempTotalSize = mMessageInfo.getTotalSize();
        long tempTotalFinishedSize = mMessageInfo.getCurrentTotalFinishedSize();
        LogUtils.log(TAG, "onProgress:! tempTotalSize=" + tempTotalSize + " tempTotalFinishedSize=" + tempTotalFinishedSize);
        if (mOnUploadProgressUpdateListener != null) {
            mOnUploadProgressUpdateListener.onProgress(mChatMsg.getUploadId(), tempTotalFinishedSize, tempTotalSize);
        }
    }

    @Override
    public void onStart() {
        if (mOnChatFileUploadListener != null) {
            mOnChatFileUploadListener.onStartUploadFile();
        }
    }

    @Override
    public void onSuccess() {
        LogUtils.log(TAG, "onSuccess:!");
        // Runs once per finished file; calls made while any file is not yet SUCCESS only log.
        if(isSuccess()){
            if (mOnChatFileUploadListener != null) {
                mOnChatFileUploadListener.onUploadResult(true, mMessageInfo.getFileListUrlInServer());
            }
        }else{
            LogUtils.log(TAG, "onSuccess:not all success!");
        }
    }

    public void resumeStartTasks(ExecutorService executorService) {
        // Needs dealTaskInfo to have run and a non-null executor; otherwise it logs and returns.
        if(!ListUtils.isNotEmpty(mBreakUploadTaskList)||executorService==null){
            LogUtils.log(TAG, "resumeSTartTasks:task is null>error!");
            return;
        }
        int uploadStatus;
        // If every file already succeeded, nothing is submitted and success is reported at once
        // with the stored URLs.
        if(!isSuccess()){
            for(int i = 0; i< mBreakUploadTaskList.size(); i++){
                uploadStatus = mBreakUploadTaskList.get(i).getUploadStatus();
                // Only tasks whose status equals UPLOAD_STATUS_ERROR are resubmitted; any other
                // status, IDLE included, is skipped.
                if(uploadStatus == FileInfo.UPLOAD_STATUS_ERROR){
                    LogUtils.log(TAG, "resumeSTartTasks:file status is status="+uploadStatus+" i="+i);
                    executorService.submit(mBreakUploadTaskList.get(i));
                }else{
                    LogUtils.log(TAG, "resumeSTartTasks:file status is error! status="+uploadStatus+" i="+i);
                }
            }
        }else{
            if (mOnChatFileUploadListener != null) {
                mOnChatFileUploadListener.onUploadResult(true, mMessageInfo.getFileListUrlInServer());
            }
            LogUtils.log(TAG, "resumeSTartTasks:success already!");
        }

    }


    public void setmOnChatFileUploadListener(OnFileUploadListener onChatFileUploadListener) {
        mOnChatFileUploadListener = onChatFileUploadListener;
    }

    public void startTasks(ExecutorService executorService) {
        // Submits every task, whatever its status.
        if(!ListUtils.isNotEmpty(mBreakUploadTaskList)||executorService==null){
            LogUtils.log(TAG, "startTasks:task is null>error!");
            return;
        }
        for (int i = 0; i < mBreakUploadTaskList.size(); i++) {
            executorService.submit(mBreakUploadTaskList.get(i));
        }

    }

    /**
     * Asks each task to cancel; how a running upload reacts is left to BreakUploadTask.
     */
    public void stopTasks() {
        if(!ListUtils.isNotEmpty(mBreakUploadTaskList)){
            LogUtils.log(TAG, "stopTasks:task is null>error!");
            return;
        }
        for (int i = 0; i < mBreakUploadTaskList.size(); i++) {
            mBreakUploadTaskList.get(i).cancelTask();
        }
    }
}
