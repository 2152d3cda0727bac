/*
 * Keeps the cloud-drive file records it is started with, split into download and upload maps keyed
 * by file id, and forwards a file once its upload finishes. Callers launch it through start, or
 * send an intent whose "data" extra holds a CloudDrivePojo and whose "operation" extra picks the
 * map. Each onStartCommand files one record through handleIntentExtras and addTask. The service
 * listens on the default EventBus from creation until its task is removed or it is destroyed.
 * Upload events that carry forward info reach uploadFile, which hands that info to
 * BurnMsgPresenter.
 */
package com.nordevan.pellaro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.CloudDiskUploadEvent;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *  云文件或者群组的云文件上传下载服务
 * */
public class CloudFileService extends Service {
    private static final String TAG="CloudFileService";

    /**
     * Keyed by file id, so a second task with the same id replaces the first; both maps last only
     * as long as this service instance.
     */
    private Map<String, CloudDrivePojo> uploadTasks = new HashMap<>();
    private Map<String, CloudDrivePojo> downloadTasks = new HashMap<>();

    /**添加任务*/
    private void addTask(int type,CloudDrivePojo filePojo){
        if(filePojo==null){
            LogUtils.error(TAG,"addTask:filePojo is null>error!");
            return;
        }

        // Type 1 goes to downloads and 2 to uploads; any other value is dropped without a log.
        if(type==1){
            downloadTasks.put(filePojo.getFile_id(),filePojo);
        }else if(type==2) {
            uploadTasks.put(filePojo.getFile_id(), filePojo);
        }
    }

    /**从外部启动服务*/
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CloudFileService.class);
        context.startService(intent);
    }

    /**接收数据*/
    private void handleIntentExtras(Intent intent){
        if(intent==null){
            LogUtils.error(TAG,"getIntentExtras:intent is null>error!");
            return;
        }

        CloudDrivePojo filePojo=null;
        Serializable serializable=intent.getSerializableExtra("data");
        if(serializable!=null){
            filePojo=(CloudDrivePojo)serializable;
        }

        // A missing "operation" extra defaults to 2, so an intent carrying only "data" is queued
        // as an upload.
        int operation=intent.getIntExtra("operation", 2);
        addTask(operation,filePojo);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The isRegistered check keeps a repeated onCreate from registering twice; the matching
        // checks in onTaskRemoved and onDestroy let both run without unregistering twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntentExtras(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**云盘上传状态变化*/
    public void onEventMainThread(CloudDiskUploadEvent event) {
        LogUtils.debug(TAG,"onEventMainThread-->EBCloudDiskUpload:fileId="+event.getFileId()+" newFileId="+event.getNewFileId()+" state="+event.getState()+" finishedSize="+event.getFinishedSize()+" totalSize="+event.getTotalSize());

        // Events without forward info are only logged, so progress on plain uploads never leads to
        // forwarding.
        if(StringUtils.isEmpty(event.getForwardInfo())){
            return;
        }

        // 状态 4：上传完成
        if(event.getState() == 4){
            uploadFile(event);
        }

    }

    /**文件已经上传成功了，转发文件*/
    private void uploadFile(CloudDiskUploadEvent event) {
        // The file is forwarded to the single target stored in SessionConfig, not to a target carried
        // by the event.
        BurnMsgPresenter burnMsgPresenter=new BurnMsgPresenter(null);
        List<String> transmitMsgs=new ArrayList<>();
        transmitMsgs.add(SessionConfig.getTransmitTarget(VanishApplication.getAppContext()));
        burnMsgPresenter.transmitMessages("","",event.getForwardInfo(),false,transmitMsgs);
    }
}
