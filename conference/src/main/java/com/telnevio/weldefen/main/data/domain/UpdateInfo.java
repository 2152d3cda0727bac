/*
 * Plain holder for update data: whether an update is needed or forced, content text, versions, a
 * download URL, and a route that is either inner update or an app market package. Only
 * isGotoMarket computes anything. Every other member reads or writes a single field.
 */
package com.telnevio.weldefen.main.data.domain;

import android.text.TextUtils;

public class UpdateInfo {

    /**
     * isNeedUpdate is an int matching these values; left unset it reads 0, which equals
     * NOT_NEED_UPDATE.
     */
    public static int NEED_UPDATE = 1;
    public static int NOT_NEED_UPDATE = 0;

    public static int UPDATE_TYPE_INNER = 1;
    public static int UPDATE_TYPE_MARKET = 2;

    private int isForceUpdate;
    private int isNeedUpdate;
    private String content;
    private String version;
    private String downloadUrl;
    private String innerVersion;

    private String marketPackageName;
    private int updateType = UPDATE_TYPE_INNER;     // 默认是内置更新

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getInnerVersion() {
        return innerVersion;
    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }

    public int getIsNeedUpdate() {
        return isNeedUpdate;
    }

    public String getMarketPackageName() {
        return marketPackageName;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Both conditions must hold. updateType 2 with a non-empty marketPackageName gives true.
     * updateType 2 with a null or empty package name gives false, and so does the default inner
     * type 1.
     */
    public boolean isGotoMarket() {     // 是否去应用市场更新
        return updateType == UPDATE_TYPE_MARKET && !TextUtils.isEmpty(marketPackageName);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setInnerVersion(String innerVersion) {
        this.innerVersion = innerVersion;
    }

    public void setIsForceUpdate(int isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public void setIsNeedUpdate(int isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

    public void setMarketPackageName(String marketPackageName) {
        this.marketPackageName = marketPackageName;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
