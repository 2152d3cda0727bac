/*
 * Reacts to the device boot broadcast by adding one to the stored boot count, resetting the boot
 * flag to 0, and then starting the vanish service.
 */
package com.nordevan.pellaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.VanishService;
import com.nordevan.pellaro.utils.LogUtils;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info("BootBroadcastReceiver","BootBroadcastReceiver onReceive");
        // Any other action is ignored. The boot count and flag are stored before the service
        // starts.
        if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())){
            // The count is read, raised and written back as separate steps, so a stored count of 3
            // becomes 4 after this boot.
            int count = SessionConfig.getBootCount(context);
            count++;
            SessionConfig.setBootCount(context,count);
            SessionConfig.setBootFlag(context,0);
            VanishService.start(context);
        }
    }
}
