/*
 * Receives connectivity broadcasts for the whole process through one shared instance, which the
 * static methods register and unregister. On each change it logs the network type and stops if the
 * user is not logged in. Otherwise it forwards the change to the core. When a network is present,
 * it also notifies the Retrofit client and may start fetching pending push data.
 */
package com.nordevan.pellaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.retorfit.client.RetrofitClient;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.NetworkUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.core.sync.DataSyncHelper;

/**
 * 类描述：监听网络变化
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionChangeReceiver";

    /**
     * Holder idiom: the single instance is created on first use of register or unregister, and
     * class initialization ensures it is created only once.
     */
    private static class InstanceHolder {
        private static final ConnectionChangeReceiver instance = new ConnectionChangeReceiver();
    }

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(InstanceHolder.instance, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the instance is not registered, so
     * each call must follow a matching register.
     */
    public static void unregister(Context context) {
        context.unregisterReceiver(InstanceHolder.instance);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info(TAG, "ConnectionChangeReceiver");
        AnalyticsUtils.init(context);
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        int netWorkType = NetworkUtils.getNetworkType(context);
        LogUtils.info(TAG, "onReceive:netWorkType=" + netWorkType);
        // Analytics init and the network-type lookup run even when logged out; every step after
        // this needs a session.
        if (!SessionConfig.isLoggedIn(context)) {
            LogUtils.info(TAG, "onReceive:not login in!");
            return;
        }

        // The core hears about every change, including loss of connectivity, before the no-network
        // return below.
        CoreHolder.get().onNetworkChanged(connectivityManager, noConnectivity);

        // 5: 无网络
        if (netWorkType == 5) {
            LogUtils.warn(TAG, "onReceive:network disConnected!");
            return;
        }
        RetrofitClient.getInstance().onNetworkConnected();
        // 设置是否检查离线消息
        if (SessionConfig.shouldFetchPushData(context)) {
            LogUtils.info(TAG, "onReceive:doGetPushData get-data-except-id");
            DataSyncHelper.fetchPushData(context);
        }

    }

}
