/*
 * Passes each score to every registered LocalLagListener through onLocalLagUpdate, in registration
 * order on the caller's thread; no listeners means no calls.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.zendanex.sdk.netquality.callback.LocalLagListener;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.listener.base.ListenerList;

public class ScoreDispatcher extends ListenerList<LocalLagListener> {

    public ScoreDispatcher() {

    }

    public void notifyScoreChanged(int score) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (LocalLagListener listener : listeners) {
                listener.onLocalLagUpdate(score);
            }
        }
    }

}
