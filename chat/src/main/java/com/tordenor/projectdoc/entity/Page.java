/*
 * Holds one page of a project document: the paths of its config, content, result (with pen
 * drawings), OCR, preview and original image files, its OCR text lines, and its parsed PageConfig.
 * Callers read image paths either directly or through the fault-tolerant getters. When a file is
 * missing on disk, those getters fall back from result to content to original. Cloning copies the
 * Page and gives the copy its own PageConfig.
 */
package com.tordenor.projectdoc.entity;

import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 项目文档库单页实体类
 */
public class Page implements Serializable,Cloneable{
    private static final long serialVersionUID = -6886700519902863740L;

    private String configFilePath;            //单页配置文件路径(json格式文件)
    private String contentFilePath;           //单页内容文件路径
    private String resultFilePath;            //单页内容文件路径(带画笔图片)
    private List<String> ocrContentList;      //单页OCR识别内容List
    private String ocrFilePath;               //单页OCR识别内容保存文件路径
    private PageConfig pageConfig;            //单页配置
    private String pageId;                    //单页ID
    private String previewFilePath;           //单页预览图地址
    private String originFilePath;            //单页的原图地址

    // ---------- START ----------

    public Page() {
    }

    /**
     * Sets only the id; every path and the config stay null until set.
     */
    public Page(String pageId) {
        this.pageId = pageId;
    }

    // ---------- PUBLIC FUNCTION ----------
    @Override
    public Page clone() throws CloneNotSupportedException {
        // super.clone gives a field-by-field copy and only the config is replaced below, so adding
        // to or removing from ocrContentList on either page shows up on the other.
        Page page = (Page) super.clone();
        // 仅针对pageConfig进行值拷贝
        if (pageConfig != null) {
            // PageConfig.clone is protected, but this call compiles because both classes share a
            // package; the cast is needed because it returns Object.
            page.pageConfig = (PageConfig) pageConfig.clone();
        }
        return page;
    }
    // ---------- GETTER & SETTER ----------

    public String getConfigFilePath() {
        return configFilePath;
    }

    public void setConfigFilePath(String configFilePath) {
        this.configFilePath = configFilePath;
    }

    public String getContentFilePath() {
        return contentFilePath;
    }

    /**
     * Log tag used by the two fault-tolerant getters.
     */
    private static final String TAG = "Page";

    /**
     * 获取一个有效的contentFilePath
     * @return 一个已存在的contentFilePath，如果没有就返回originFilePath
     */
    public String getContentFilePathFaultTolerance() {
        // Returns contentFilePath when that file exists, else originFilePath; the fallback is
        // returned without checking that the original file exists.
        String filePath = contentFilePath;

        // 防止文件找不到的情况
        if (!FileUtils.exists(filePath)) {
            LogUtils.log(TAG, "getContentFilePathFaultTolerance contentFilePath not exists>warn!");
            filePath = originFilePath;
        }
        return filePath;
    }

    public void setContentFilePath(String contentFilePath) {
        this.contentFilePath = contentFilePath;
    }

    public List<String> getOcrContentList() {
        return ocrContentList;
    }

    public void setOcrContentList(List<String> ocrContentList) {
        this.ocrContentList = ocrContentList;
    }

    public String getOcrFilePath() {
        return ocrFilePath;
    }

    public void setOcrFilePath(String ocrFilePath) {
        this.ocrFilePath = ocrFilePath;
    }

    public PageConfig getPageConfig() {
        return pageConfig;
    }

    public void setPageConfig(PageConfig pageConfig) {
        this.pageConfig = pageConfig;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getResultFilePath() {
        return resultFilePath;
    }

    public String getResultFilePathFaultTolerance() {
        // Walks result, then content, then original; e.g. with no result file but an existing
        // content file it logs once and returns contentFilePath. The last fallback is returned
        // unchecked.
        String filePath = resultFilePath;

        // 防止文件找不到的情况
        if (!FileUtils.exists(filePath)) {
            LogUtils.log(TAG, "getResultFilePathFaultTolerance resultFilePath not exists>warn!");
            filePath = contentFilePath;
            // 再次判断
            if (!FileUtils.exists(filePath)) {
                LogUtils.log(TAG, "getResultFilePathFaultTolerance contentFilePath not exists>warn!");
                filePath = originFilePath;
            }
        }
        return filePath;
    }

    public void setResultFilePath(String resultFilePath) {
        this.resultFilePath = resultFilePath;
    }

    public String getPreviewFilePath() {
        return previewFilePath;
    }

    public void setPreviewFilePath(String previewFilePath) {
        this.previewFilePath = previewFilePath;
    }

    public String getOriginFilePath() {
        return originFilePath;
    }

    public void setOriginFilePath(String originFilePath) {
        this.originFilePath = originFilePath;
    }
}
