package com.nordevan.pellaro.cache;

/**
 * The organisation permissions of {@link com.nordevan.pellaro.permission.DeptManager}, under the
 * cache package some screens import.
 */
public class DeptManager extends com.nordevan.pellaro.permission.DeptManager {

    protected DeptManager() {
        super();
    }
}
