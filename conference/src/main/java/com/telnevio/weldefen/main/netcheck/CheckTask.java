/*
 * Base of every network check. execute() reports the task as started, and a subclass later marks
 * it checked. The listener's onFinished is called only once both checked and ready are true, and
 * it receives success as its abort flag.
 */
package com.telnevio.weldefen.main.netcheck;

abstract public class CheckTask {
    protected boolean checked, ready, success;
    private com.telnevio.weldefen.main.netcheck.CheckStateListener listener;
    public CheckTask(com.telnevio.weldefen.main.netcheck.CheckStateListener taskListener){
        this.listener=taskListener;
    }
    private void notifyIfComplete(){
        if(checked && ready && listener!=null){
            listener.onFinished(success);
        }
    }
    protected void execute(){
        if(listener!=null){
            listener.onTaskDone(this);
        }
    }
    public void setReady(boolean ready) {
        this.ready = ready;
        notifyIfComplete();
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
        notifyIfComplete();
    }
}
