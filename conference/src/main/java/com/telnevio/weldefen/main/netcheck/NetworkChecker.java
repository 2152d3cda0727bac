/*
 * Runs a fixed list of checks one after another on the bolts background executor; each task
 * reports back through taskListener, and advanceTask either starts the next one or ends the run.
 * Listener callbacks are posted to a Handler on the looper of the thread that built the checker.
 * The helper classes share the package-private fields tasks, checking, listener and taskIndex.
 * initTasks must fill the list before startCheck, and neither one acts during a run.
 */
package com.telnevio.weldefen.main.netcheck;

import android.os.Handler;
import android.os.Looper;

import bolts.Task;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class NetworkChecker {

    List<CheckTask> tasks = new ArrayList<>();
    boolean checking =false;
    CheckListener listener;
    int taskIndex=0;
    /**
     * Looper.myLooper() is the constructing thread's looper, so the checker must be built on a
     * thread that has one.
     */
    private Handler handler=new Handler(Looper.myLooper());
    private CheckStateListener taskListener=new CheckTaskListener(this);

    void dispatchProgress(CheckTask task) {
        // Copies taskIndex now, so the notice names the task that started even if the index moves
        // before the post runs.
        final int index=taskIndex;
        if(handler!=null){
            handler.post(new ProgressNotifier(this,index,task));
        }
    }
    private void runNextTask() {
       Task.call(new CheckCallable(this),Task.BACKGROUND_EXECUTOR);
    }

    final void advanceTask(){
        // After the last of four tasks the index becomes 4, which equals the size, so the run ends
        // instead of starting another task.
        taskIndex++;
        if (taskIndex < tasks.size()) {
            runNextTask();
        }else {
            postCompletion();
        }
    }

     final void postCompletion() {
        if(handler!=null){
            handler.post(new CompletionNotifier(this));
        }
    }

    /**
     * Does nothing when CollectionUtil rejects the list or a run is active; otherwise it marks the
     * run and launches the task at taskIndex.
     */
    public void startCheck(){
        if(!CollectionUtil.isListNotEmpty(tasks)){
            Logger.error("NetworkChecker", "check() mNetCheckTaskList is null>error!");
            return;
        }
        if(checking){
            Logger.warn("NetworkChecker", "check() is check ing >warn!");
            return;
        }
        checking=true;
        runNextTask();
    }
    public void setListener(CheckListener listener) {
        this.listener = listener;
    }

    public int getTaskCount(){
        return tasks.size();
    }
    public boolean initTasks() {
        if(checking){
            Logger.warn("NetworkChecker", "init() is check ing >warn!");
            return false;
        }
        tasks.clear();
        tasks.add(new com.telnevio.weldefen.main.netcheck.task.PassthroughCheckTask(taskListener));
        tasks.add(new com.telnevio.weldefen.main.netcheck.task.ConnectivityTask(taskListener));
        tasks.add(new com.telnevio.weldefen.main.netcheck.task.PingServerTask(taskListener));
        tasks.add(new com.telnevio.weldefen.main.netcheck.task.HostConnectTask(taskListener));
        return true;
    }
    public void release(){
        if(handler!=null){
            // With the handler gone, later progress and completion notices are dropped, so
            // checking is not reset.
            handler=null;
        }
    }
}
