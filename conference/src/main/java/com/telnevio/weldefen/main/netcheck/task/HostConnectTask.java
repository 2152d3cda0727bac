/*
 * Check that probes the first available server address with NetworkUtils.isAvailableByDns, then
 * exposes the result and half the elapsed time.
 */
package com.telnevio.weldefen.main.netcheck.task;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.telnevio.weldefen.main.data.serverinfo.ServerInfoMemory;
import com.telnevio.weldefen.main.netcheck.CheckStateListener;
import com.telnevio.weldefen.main.netcheck.CheckTask;

public class HostConnectTask extends CheckTask {

    public HostConnectTask(CheckStateListener taskListener) {
        super(taskListener);
}
    /**
     * Stays at Long.MAX_VALUE when there is no server address to probe.
     */
    private long duration=Long.MAX_VALUE;
    private boolean reachable;

    @SuppressLint("MissingPermission")
    @Override
    protected void execute() {
        super.execute();
        // Joining with '/' and splitting again yields the list's first entry; an empty list joins
        // to an empty string and skips the probe.
        String serverIps=TextUtils.join("/", ServerInfoMemory.getInstance().getAvailableIpList());
        if(!TextUtils.isEmpty(serverIps)){
            String stunIps[]=serverIps.split("/");
            if(stunIps!=null && stunIps.length>0){
                String firstIp=stunIps[0];
                long start=System.currentTimeMillis();
                reachable = NetworkUtils.isAvailableByDns(firstIp);
                // Half the probe's wall time, e.g. 80 ms elapsed gives 40.
                duration=(System.currentTimeMillis()-start)/2;
            }
        }
        // success is never set here, so it stays false and the checker moves on.
        setChecked(true);
    }

    public long getDuration(){
        return duration;
    }

    public boolean isReachable() {
        return reachable;
    }
}
