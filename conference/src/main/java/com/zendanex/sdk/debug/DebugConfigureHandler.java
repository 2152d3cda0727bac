/*
 * Pushes a DebugConfig into the global Logger. Trace selects LOG_TRACE and anything else selects
 * LOG_NONE. A null handler installs the default handler rather than keeping whichever handler was
 * set before.
 */
package com.zendanex.sdk.debug;

import android.util.Log;

import org.zendanex.droid.Logger;

public class DebugConfigureHandler {

    public static void handle(DebugConfig configure, Logger.LogHandlerInterface logHandler){
        if(configure == null){
            Log.e("DebugConfigureHandler","handle configure is null>error!");
            return;
        }
        Logger.setLogLevel(configure.isTrace() ? Logger.LogLevel.LOG_TRACE : Logger.LogLevel.LOG_NONE);
        if(logHandler != null){
            Logger.setHandler(logHandler);
        }else{
            Logger.setDefaultHandler();
        }
    }
}
