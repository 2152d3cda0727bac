/*
 * Abstract base for drawing elements kept in a page config; its only state, drawType, is
 * serialized under the JSON key draw-type and set by subclasses such as PenDrawingObj.
 */
package com.tordenor.projectdoc.entity.drawobj;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 涂画元素基类
 */
public abstract class BaseDrawingObj implements Serializable {

    private static final long serialVersionUID = -3176733439543001707L;

    // 涂画类型
    @SerializedName("draw-type")
    protected String drawType;

    public String getDrawType() {
        return drawType;
    }

    public void setDrawType(String drawType) {
        this.drawType = drawType;
    }

}
