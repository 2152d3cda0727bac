/*
 * Holds one mail folder's unread count, folder name, folder path and owning account as database
 * columns for the ittiger ORM, plus two flags, isSelect and isFilterBoxType, that carry no column
 * annotation and stay in memory only. The four-argument constructor fills all four data columns at
 * once from values obtained after connecting, while the no-argument constructor leaves them null
 * or 0 for the setters to fill.
 */
package com.nordevan.pellaro.database.dao.domain.email;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;

import java.io.Serializable;

public class EmailFolderInfo implements Serializable {
    /**
     * The database assigns this key on insert because isAutoGenerate is true, and the class
     * exposes no getter or setter for it.
     */
    @PrimaryKey(columnName = "_id", isAutoGenerate = true)
    private long _id;
    /**
     * 邮箱未读邮件个数
     */
    @Column(columnName = "unread_count")
    private int unReadCount;
    /**
     * 验证连接时返回的文件夹名称
     */
    @Column(columnName = "folder_name")
    private String folderName;
    /**
     * 所属邮箱帐号
     */
    @Column(columnName = "email")
    private String email;
    /**
     * 验证连接时返回的文件夹路径
     */
    @Column(columnName = "folder_path")
    private String folderPath;

    /**
     * 是否被选中，非数据库操作字段
     */
    private boolean isSelect = false;
    /**
     * 是否为筛选的类型  如【已置顶】 筛选类型
     */
    private boolean isFilterBoxType = false;

    /**
     * Leaves every column null or 0 and both flags false.
     */
    public EmailFolderInfo() {
    }

    /**
     * 构造函数，用于邮箱连接后将一些数据保存到该对象中为后期入库做准备
     *
     * @param unReadCount 邮箱未读数量
     * @param folderName  邮箱名称
     * @param email       邮箱地址
     * @param folderPath  文件夹路径
     */
    public EmailFolderInfo(int unReadCount, String folderName, String email, String folderPath) {
        // The _id key is not set here, so a folder built this way gets its key only when the
        // database inserts it.
        this.unReadCount = unReadCount;
        this.folderName = folderName;
        this.email = email;
        this.folderPath = folderPath;
    }


    public String getEmail() {
        return email;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public boolean isFilterBoxType() {
        return isFilterBoxType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Marks this entry as a filter type rather than a real server folder; like isSelect it is
     * never written to the table.
     */
    public void setFilterBoxType(boolean filterBoxType) {
        isFilterBoxType = filterBoxType;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    @Override
    public String toString() {
        // Prints the four data columns only, so _id and the two in-memory flags never appear in
        // log output.
        return "EmailFolderInfo{" +
                "unReadCount=" + unReadCount +
                ", folderName='" + folderName + '\'' +
                ", email='" + email + '\'' +
                ", folderPath='" + folderPath + '\'' +
                '}';
    }
}
