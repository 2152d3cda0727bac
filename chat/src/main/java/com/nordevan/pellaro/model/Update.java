/*
 * Maps an app-update description from JSON through Gson: package URL, force flag, publish time,
 * update text and version name. Every field is a String, so callers must interpret the force flag
 * and time themselves.
 */
package com.nordevan.pellaro.model;

import com.google.gson.annotations.SerializedName;

public class Update {
    @SerializedName(value = "apk_url")
    private String apkUrl;
    /**
     * Gson binds by field, so the "force" key fills isForce even though the accessors are named
     * getForce and setForce.
     */
    @SerializedName(value = "force")
    private String isForce;
    @SerializedName(value = "publish_time")
    private String publishTime;
    @SerializedName(value = "update_content")
    private String updateContent;
    @SerializedName(value = "version_name")
    private String versionName;

    public String getApkUrl() {
        return apkUrl;
    }

    public String getForce() {
        return isForce;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setForce(String force) {
        isForce = force;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
