/*
 * Serializable wrapper around a list of EmailFilterType entries; the field holds the list
 * reference it is given and stays null until set.
 */
package com.nordevan.pellaro.model.email;

import java.io.Serializable;
import java.util.List;

public class EmailFilterPojo implements Serializable {

    private List<EmailFilterType> filters;

    public List<EmailFilterType> getFilters() {
        return filters;
    }

    public void setFilters(List<EmailFilterType> filters) {
        this.filters = filters;
    }

}
