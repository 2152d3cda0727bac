/*
 * Hands the map of levels to every registered OtherLagListener through onOtherLagUpdate, in
 * registration order on the caller's thread; all listeners share the same map instance.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.zendanex.sdk.netquality.callback.OtherLagListener;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.listener.base.ListenerList;

import java.util.Map;

public class VolumeDispatcher extends ListenerList<OtherLagListener> {

    public VolumeDispatcher() {

    }

    public void notifyVolumeLevels(Map<String, Integer> volumeLevels) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (OtherLagListener listener : listeners) {
                listener.onOtherLagUpdate(volumeLevels);
            }
        }
    }

}
