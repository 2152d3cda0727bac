/*
 * Subclass of the permission package's DeptManager that adds no members.
 */
package com.nordevan.pellaro.cache;

public class DeptManager extends com.nordevan.pellaro.permission.DeptManager {

    /**
     * Protected, so only subclasses and this package can create one.
     */
    protected DeptManager() {
        super();
    }
}
