/*
 * Holds logging options set through chained setters. apply() passes them to DebugConfigureHandler,
 * which sets the global Logger level and handler, so the setters have no effect on logging until
 * apply() is called.
 */
package com.zendanex.sdk.debug;

import org.zendanex.droid.Logger;

/**
 * Description:配置日志信息
 */
public class DebugConfig {

    /**
     * 是否开启跟踪模式
     */
    private boolean trace;

    /**
     * 日志Handler
     */
    private Logger.LogHandlerInterface logHandler;

    public DebugConfig setLogHandler(Logger.LogHandlerInterface logHandler) {
        this.logHandler = logHandler;
        return this;
    }

    public DebugConfig setTrace(boolean trace) {
        this.trace = trace;
        return this;
    }

    public void apply(){
        DebugConfigureHandler.handle(this,logHandler);
    }

    public boolean isTrace() {
        return trace;
    }

}
