/*
 * Four logging levels, declared in order from NONE to BODY.
 */
package com.evtanix.imsdk.net;

public enum HttpLoggingInterceptor$Level {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
