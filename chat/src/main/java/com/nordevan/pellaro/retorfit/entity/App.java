/*
 * Holds one app as Gson reads it from the server: id, name, link and icon by their field names,
 * and appType from the key app_type.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A workbench app (web app or built-in entry) in an {@link AppBlock}.
 */
public class App implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String link;
    private String icon;
    /**
     * Gson sets this from app_type and leaves it 0 when the key is absent.
     */
    @SerializedName("app_type")
    private int appType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
