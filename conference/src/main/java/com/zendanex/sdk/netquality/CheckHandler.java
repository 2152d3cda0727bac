/*
 * Routes the monitor's polling messages to the matching check by what code, on the thread whose
 * Looper the handler was built on. Any other code is ignored.
 */
package com.zendanex.sdk.netquality;

import android.os.Handler;
import android.os.Message;

class CheckHandler extends Handler {
    final NetQualityMonitor monitor;

    CheckHandler(NetQualityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1：本端本地检测，2：本端服务端检测，3：其他端检测
        if (1 == msg.what) {
            monitor.dealSelfNetQualityCheckByLocal();
        } else if (2 == msg.what) {
            monitor.dealSelfNetQualityCheckByServer();
        } else if (3 == msg.what) {
            monitor.dealOtherNetQualityCheck();
        }
    }
}
