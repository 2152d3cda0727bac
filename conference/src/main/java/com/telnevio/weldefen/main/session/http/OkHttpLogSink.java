package com.telnevio.weldefen.main.session.http;

import com.telnevio.core.utils.Logger;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Sends OkHttp log lines to Logger at debug level under the tag OKHTTP.
 */
final class OkHttpLogSink implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        Logger.debug("OKHTTP", message);
    }

}
