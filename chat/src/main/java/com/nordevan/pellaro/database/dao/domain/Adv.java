/*
 * Serializable bean holding an id, title, image URL and action string, each with a getter and
 * setter. Gson fills imgUrl from the img_url JSON key.
 */
package com.nordevan.pellaro.database.dao.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An advertisement banner of the workbench: its image and the link (action) a click opens.
 */
public class Adv implements Serializable {

    /**
     * Changing this value stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    @SerializedName("img_url")
    private String imgUrl;
    private String action;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
