/*
 * Makes the helper package's CachePathHelper reachable here; the private constructor prevents
 * instances.
 */
package com.nordevan.pellaro.storage;

public class CachePathHelper extends com.nordevan.pellaro.helper.CachePathHelper {

    private CachePathHelper() {
    }
}
