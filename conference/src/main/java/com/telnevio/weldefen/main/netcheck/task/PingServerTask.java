/*
 * Pings the first available server address several times, recording whether any timed ping
 * succeeded and a latency figure derived from the total time. It runs as one step of the network
 * check, and its results are read through the getters once execute has finished.
 */
package com.telnevio.weldefen.main.netcheck.task;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.serverinfo.ServerInfoMemory;
import com.telnevio.weldefen.main.netcheck.CheckStateListener;
import com.telnevio.weldefen.main.netcheck.CheckTask;

public class PingServerTask extends CheckTask {
    /**
     * Sets both the number of timed pings and the divisor used for averageLatency.
     */
    private int pingCount=5;
    /**
     * Stays Long.MAX_VALUE when no server address list is available.
     */
    private long averageLatency=Long.MAX_VALUE;
    /**
     * Starts false and turns true if any timed ping succeeds; the warm-up result is not counted.
     */
    private boolean reachable;

    public PingServerTask(CheckStateListener taskListener) {
        super(taskListener);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void execute() {
        super.execute();
        String serverIps=TextUtils.join("/", ServerInfoMemory.getInstance().getAvailableIpList());
        if(!TextUtils.isEmpty(serverIps)){
            // Only the first '/'-separated entry is pinged.
            String singleIps[]=serverIps.split("/");
            if(singleIps!=null && singleIps.length>0){
                String firstIp=singleIps[0];
                // untimed warm-up ping
                NetworkUtils.isAvailableByPing(firstIp);
                long start=System.currentTimeMillis();
                for(int i=0;i<pingCount;i++){
                    // The ping is evaluated first, so every iteration runs and the timing
                    // covers all pingCount calls.
                    reachable =NetworkUtils.isAvailableByPing(firstIp) || reachable;
                }
                long duration=System.currentTimeMillis()-start;
                Logger.debug("PingServerTask","check() duration="+duration);
                // Integer division by pingCount*2: 500 ms over 5 pings gives 500/10 = 50.
                averageLatency=duration/ (pingCount*2);
            }
        }
        // Also runs when no address was available, leaving reachable false and averageLatency at
        // Long.MAX_VALUE.
        setChecked(true);
    }

    public long getAverageLatency(){
        return averageLatency;
    }

    public boolean isReachable() {
        return reachable;
    }
}
