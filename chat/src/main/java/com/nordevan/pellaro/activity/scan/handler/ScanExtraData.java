/*
 * Holds a function name and a parent id that the scan page receives as the serialized extra_data
 * extra and stores in ScanConfig.
 */
package com.nordevan.pellaro.activity.scan.handler;

import java.io.Serializable;

/**
 * Function：${扫描额外参数}
 */
public class ScanExtraData implements Serializable {

    private String functionName;

    private String parentId;

    public String getFunctionName() {
        return functionName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Keeps serialized instances readable across builds of this class.
     */
    private static final long serialVersionUID = 5968320527138125870L;
}
