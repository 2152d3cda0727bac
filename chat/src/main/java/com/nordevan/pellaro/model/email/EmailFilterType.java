/*
 * Serializable entry holding a folder name, a filter string and integer position and type values;
 * EmailFilterPojo holds its entries as a list of this type.
 */
package com.nordevan.pellaro.model.email;

import java.io.Serializable;

public class EmailFilterType implements Serializable {

    private String folder;
    private String filter;
    /**
     * Only stored here; nothing in this class orders entries by it or checks its range.
     */
    private int position;
    private int type;

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
