/*
 * Same shape as the add and remove wrappers, under the key update; getUpdate returns null until
 * the list is set.
 */
package com.nordevan.pellaro.retorfit.entity;

import java.util.List;

public class ContactInfoUpdate {
    private List<ContactInfo> update;

    public List<ContactInfo> getUpdate() {
        return update;
    }

    public void setUpdate(List<ContactInfo> update) {
        this.update = update;
    }
}
