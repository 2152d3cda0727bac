/*
 * Holds one scanned document for display, with the same identifier, title, folder, pages and time
 * fields as the table entity plus a page count, preview image path and check flag. Numeric times
 * are seconds, and each time setter also stores a display string built by timeFromat, so readers
 * get both forms without formatting again. It implements Serializable, so an instance can be
 * passed whole through Java serialization.
 */
package com.tordenor.database.biz.pojo;

import com.nordevan.pellaro.utils.TimeFormatUtils;

import java.io.Serializable;

public class ScannerDocumentPojo implements Serializable{

    /**
     * Fixed version id, so serialized instances stay readable after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 287943495661803284L;
    private String title;
    private long updateTime;
    private long createTime;
    private String identifier;
    private String updateTimeFormat;
    private String createTimeFormat;
    private String pages;
    private int pageCount;
    private int folderId;
    private String previewImgPath;
    private boolean isCheck;

    // time is given in seconds
    public static String timeFromat(long createTime) {
        return TimeFormatUtils.getDateFormat().format(Long.valueOf(createTime * 1000L));
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getUpdateTimeFormat() {
        return updateTimeFormat;
    }

    public String getCreateTimeFormat() {
        return createTimeFormat;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPages() {
        return pages;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getPreviewImgPath() {
        return previewImgPath;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        // Refreshing the string here keeps it in step with the raw value; a string set later
        // through setUpdateTimeFormat lasts until the next setUpdateTime call.
        updateTimeFormat = timeFromat(updateTime);
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
        createTimeFormat = timeFromat(createTime);
    }

    /**
     * Writes the display string only, leaving updateTime unchanged, so the two can disagree after
     * this call.
     */
    public void setUpdateTimeFormat(String updateTimeFormat) {
        this.updateTimeFormat = updateTimeFormat;
    }

    public void setCreateTimeFormat(String createTimeFormat) {
        this.createTimeFormat = createTimeFormat;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setPreviewImgPath(String previewImgPath) {
        this.previewImgPath = previewImgPath;
    }
}
