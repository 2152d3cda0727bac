/*
 * Models a group-announcement sync result: a list of BulletinItem entries under bulletin, a list
 * of strings under delete, and a SyncVersion holding the latest create and update times. Fields
 * without @SerializedName, such as id, create_time and each item's content, bind by their own
 * names. No logic runs here. Each list or nested object is null when its key is absent, and each
 * long or int defaults to 0.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 群公告
 */

public class GroupBulletin {
    /**
     * 公告id
     */
    private String id;

    /**
     * 公告创建时间
     */
    private long create_time;

    /**
     * 群公告列表
     */
    @SerializedName("bulletin")
    private List<BulletinItem> bulletinItemList;

    /**
     * 删除的群公告
     */
    @SerializedName("delete")
    private List<String> delete;
    /**
     * 群公告同步版本信息
     */
    @SerializedName("sync_version")
    private SyncVersion syncVersion;

    /**
     * Static nested, so it is created without any enclosing GroupBulletin; its two longs are
     * stored as received, and nothing here compares them.
     */
    public static class SyncVersion {
        /**
         * 最后一个新建群公告的时间
         */
        @SerializedName("last_create")
        private long lastCreate;
        /**
         * 最后一个更新群公告的时间
         */
        @SerializedName("last_update")
        private long lastUpdate;

        public long getLastCreate() {
            return lastCreate;
        }

        public long getLastUpdate() {
            return lastUpdate;
        }

        public void setLastCreate(long lastCreate) {
            this.lastCreate = lastCreate;
        }

        public void setLastUpdate(long lastUpdate) {
            this.lastUpdate = lastUpdate;
        }
    }

    /**
     * Also static nested; each entry carries its own id, group_id mapped to gcode, creator code,
     * two timestamps and a delete flag.
     */
    public static class BulletinItem {
        /**
         * 群公告id
         */
        private String id;
        /**
         * 群公告创建时间
         */
        @SerializedName("created_at")
        private long createdAt;
        /**
         * 群公告最后更新时间
         */
        @SerializedName("updated_at")
        private long updatedAt;
        /**
         * 群公告来源
         */
        @SerializedName("group_id")
        private String gcode;
        /**
         * 群公告创建人
         */
        @SerializedName("created_code")
        private String createdCode;
        /**
         * 是否删除
         */
        @SerializedName("is_delete")
        private int isDelete;
        /**
         * 群公告内容
         */
        private String content;

        public String getId() {
            return id;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public long getUpdatedAt() {
            return updatedAt;
        }

        public String getGcode() {
            return gcode;
        }

        public String getCreatedCode() {
            return createdCode;
        }

        /**
         * The flag stays a raw int from is_delete; this class gives its values no meaning, so
         * callers must interpret them.
         */
        public int getIsDelete() {
            return isDelete;
        }

        public String getContent() {
            return content;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public void setUpdatedAt(long updatedAt) {
            this.updatedAt = updatedAt;
        }

        public void setGcode(String gcode) {
            this.gcode = gcode;
        }

        public void setCreatedCode(String createdCode) {
            this.createdCode = createdCode;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    public String getId() {
        return id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public List<BulletinItem> getBulletinItemList() {
        return bulletinItemList;
    }

    /**
     * The strings under delete arrive as a list separate from the items; nothing here matches them
     * against BulletinItem ids.
     */
    public List<String> getDelete() {
        return delete;
    }

    /**
     * Returns null when sync_version was absent, so callers must check before reading lastCreate
     * or lastUpdate.
     */
    public SyncVersion getSyncVersion() {
        return syncVersion;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setBulletinItemList(List<BulletinItem> bulletinItemList) {
        this.bulletinItemList = bulletinItemList;
    }

    public void setDelete(List<String> delete) {
        this.delete = delete;
    }

    public void setSyncVersion(SyncVersion syncVersion) {
        this.syncVersion = syncVersion;
    }
}
