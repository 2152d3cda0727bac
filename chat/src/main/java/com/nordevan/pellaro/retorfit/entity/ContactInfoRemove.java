/*
 * Same shape as the add wrapper, but under the key remove; getRemove returns null until the list
 * is set.
 */
package com.nordevan.pellaro.retorfit.entity;

import java.util.List;

public class ContactInfoRemove {
    private List<ContactInfo> remove;

    public List<ContactInfo> getRemove() {
        return remove;
    }

    public void setRemove(List<ContactInfo> remove) {
        this.remove = remove;
    }
}
