/*
 * Represents an official account that can be filled from a JSON object or from a database cursor
 * row, then read through getters. The JSON keys and the database column names differ, so each
 * source has its own mapping method.
 */
package com.nordevan.pellaro.model;

import android.database.Cursor;

import org.json.JSONObject;

public class OfficialAccount implements JsonSerializable {
    /**
     * 官方账号id
     */
    private String officialID;
    /**
     * 官方账号name
     */
    private String officialName;
    /**
     * 头像url
     */
    private String imgUrl;
    /**
     * 点击跳转url
     */
    private String linkUrl;
    /**
     * 官方账号描述
     */
    private String officialDescription;

    public OfficialAccount() {
    }

    /**
     * Sets only the name and description; the ID, image URL and link URL stay null.
     */
    public OfficialAccount(String officialName, String officialDescription) {
        this.officialName = officialName;
        this.officialDescription = officialDescription;
    }


    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getOfficialDescription() {
        return officialDescription;
    }

    public String getOfficialID() {
        return officialID;
    }

    public String getOfficialName() {
        return officialName;
    }


    @Override
    public void initizlize(JSONObject userJson) {
        // Missing JSON keys become empty strings through optString, never null.
        officialID = userJson.optString("id");
        officialName = userJson.optString("name");
        imgUrl = userJson.optString("avatar");
        officialDescription = userJson.optString("description");
        linkUrl = userJson.optString("link");
    }

    /**
     * Expects the cursor to be positioned on a row whose projection includes all five columns;
     * getColumnIndex returns -1 for an absent column, and getString on -1 fails instead of
     * returning null.
     */
    public void readFromCursor(Cursor cursor) {
        setOfficialID(cursor.getString(cursor.getColumnIndex("official_id")));
        setImgUrl(cursor.getString(cursor.getColumnIndex("img_url")));
        setOfficialName(cursor.getString(cursor.getColumnIndex("official_name")));
        // The description column is named plainly "description", unlike the prefixed column names
        // around it.
        setOfficialDescription(cursor.getString(cursor.getColumnIndex("description")));
        setLinkUrl(cursor.getString(cursor.getColumnIndex("link_url")));
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setOfficialDescription(String officialDescription) {
        this.officialDescription = officialDescription;
    }


    public void setOfficialID(String officialID) {
        this.officialID = officialID;
    }

    public void setOfficialName(String officialName) {
        this.officialName = officialName;
    }


    @Override
    public JSONObject toJson() {
        return null;
    }

}
