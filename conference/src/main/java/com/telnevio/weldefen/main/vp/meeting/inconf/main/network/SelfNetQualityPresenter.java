/*
 * Runs a server-side check of this device's network quality and passes each result to the view.
 * start registers one NetQualityCallback with the session's consumer quality handler, startCheck
 * then starts the checker, and results flow through the callback to the attached view. release
 * reverses this: it stops the checker, then removes that same callback.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.network;

import com.zendanex.sdk.netquality.callback.ServerStatsListener;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.listener.base.ListenerList;

/**
 * presenter-自己检测网络质量
 */
public class SelfNetQualityPresenter extends BasePresenter<SelfNetQualityView> implements SelfNetQualityPresenterContract {

    /**
     * Built once, so removeCallback removes the same object addCallback registered.
     */
    private ServerStatsListener callback;

    public SelfNetQualityPresenter(SelfNetQualityView view) {
        super(view);
        // The callback holds this presenter so it can read its tag, whether a view is attached,
        // and the view.
        callback = new NetQualityCallback(this);
    }

    public void addCallback() {
        Logger.info(tag, "addSelfNetQualityCheckByServerCallback");
        // The handler is looked up on each call rather than cached, so adding and removing each
        // use whatever handler the session holds at that moment.
        ListenerList networkStatsHandler = MediaSessionManager.getInstance().getConsumerQualityHandler();
        // With no handler, nothing is registered and no results will reach the view.
        if (networkStatsHandler != null) {
            networkStatsHandler.addListener(callback);
        }
    }

    /**
     * The checker is stopped before its listener is removed.
     */
    public void release() {
        stopCheck();
        removeCallback();
    }

    public void start() {
        // This only registers the listener; the check itself begins in startCheck.
        addCallback();
    }

    public void removeCallback() {
        Logger.info(tag, "removeSelfNetQualityCheckByServerCallbacks");
        ListenerList networkStatsHandler = MediaSessionManager.getInstance().getConsumerQualityHandler();
        if (networkStatsHandler != null) {
            networkStatsHandler.removeListener(callback);
        }
    }

    /**
     * 网络质量诊断
     */
    public void startCheck() {
        Logger.info(tag, "startCheckSelfNetQualityByServer()");
        ZendaNexFacade.getNetQualityChecker().startCheckSelfNetQualityByServer();
    }

    /**
     * 停止网络质量诊断
     */
    public void stopCheck() {
        Logger.info(tag, "stopCheckSelfNetQualityByServer()");
        ZendaNexFacade.getNetQualityChecker().stopCheckSelfNetQualityByServer();
    }
}
