package com.nordevan.pellaro.view.functionmenuview.bean;

import java.io.Serializable;

/**
 * One entry of the chat's function menu (photo, camera, file, call, ...): its key, shown name,
 * icon and whether the user marked it as favourite.
 */
public class FunctionMenuItem implements Serializable {

    private String id;
    private String name;
    private int iconRes;
    private boolean favorite;

    public FunctionMenuItem() {
    }

    public FunctionMenuItem(String id, String name, int iconRes) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
    }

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

    public int getIconRes() {
        return iconRes;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
