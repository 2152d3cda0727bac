package com.telnevio.weldefen.main.session.http;

import com.telnevio.core.utils.Logger2;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Sends OkHttp log lines to Logger2 at debug level under the tag OKHTTP.
 */
final class OkHttpLogSink implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        Logger2.debug("OKHTTP", message);
    }

}
