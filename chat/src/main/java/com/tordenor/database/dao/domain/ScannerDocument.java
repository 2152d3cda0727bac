/*
 * Maps a scanned project to one row of table tb_scanner_project through the annotation database
 * library. The identifier field is the primary key and the other five fields map to named columns.
 * It holds raw values only, and unlike the display pojo its setters just assign, with no formatted
 * time strings.
 */
package com.tordenor.database.dao.domain;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

@Table(name = "tb_scanner_project")
public class ScannerDocument{

    /**
     * As the primary key this string must be unique per row.
     */
    @PrimaryKey(columnName = "identifier")
    private String identifier;//项目唯一标识
    @Column(columnName = "title")
    private String title;//项目名
    @Column(columnName = "folder_id")
    private int folderId;//项目所在文件夹id
    @Column(columnName = "update_time")
    private long updateTime;//更新时间
    @Column(columnName = "create_time")
    private long createTime;//创建时间
    /**
     * Page data is kept as a single text column rather than a count.
     */
    @Column(columnName = "pages")
    private String pages;//项目页码


    public long getCreateTime() {
        return createTime;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPages() {
        return pages;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
