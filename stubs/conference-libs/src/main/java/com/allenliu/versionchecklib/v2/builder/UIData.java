// Stand-in for the version-check library's com.allenliu.versionchecklib.v2.builder.UIData (not
// served by any registry): what an update dialog shows.
package com.allenliu.versionchecklib.v2.builder;

public class UIData {

    private String title;
    private String content;
    private String downloadUrl;
    private String version;
    private int is_force_update;

    public static UIData create() {
        return new UIData();
    }

    public String getTitle() {
        return title;
    }

    public UIData setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public UIData setContent(String content) {
        this.content = content;
        return this;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public UIData setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public UIData setVersion(String version) {
        this.version = version;
        return this;
    }

    public int getIs_force_update() {
        return is_force_update;
    }

    public UIData setIs_force_update(int isForceUpdate) {
        this.is_force_update = isForceUpdate;
        return this;
    }
}
