/*
 * Application entry point that works only in the main process. There it initialises the media
 * engine, the HTTP services and toasts, then registers AppActivityCallbacks so activity lifecycle
 * events reach OnFrontBackManager.
 */
package com.telnevio.weldefen.main;

import com.telnevio.core.activity.ActivityLifecycleDispatcher;
import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.debug.DebugConfig;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.session.http.ServiceFactory;
import com.telnevio.weldefen.main.util.ToastUtil;

public class BusinessApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes of the app skip both module setup and callback registration.
        if (isMainProcess()) {
            initModules();
            registerActivityCallbacks();
        }
    }

    private void registerActivityCallbacks() {
        ActivityLifecycleDispatcher.getInstance().addListener(new AppActivityCallbacks(this));
    }

    private void initModules() {
        initMediaEngine();
        ServiceFactory.init();
        ToastUtil.initToast(this);
    }

    /**
     * ZendaNex is initialised first because the debug and server config calls below read its
     * managers.
     */
    private void initMediaEngine() {
        ZendaNexFacade.initZendaNex(this);
        // The log switch read from the app's DebugConfig turns SDK tracing on or off and installs
        // LogForwarder.
        ZendaNexFacade.updateDebugConfigure(DebugConfig.isLogOpen(this));
        ZendaNexFacade.updateGlobalConfig();
    }
}
