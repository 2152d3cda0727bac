/*
 * Wraps a list of ContactInfo under the key add; getAdd returns null until the list is set.
 */
package com.nordevan.pellaro.retorfit.entity;

import java.util.List;

public class ContactInfoAdd {
    private List<ContactInfo> add;

    public List<ContactInfo> getAdd() {
        return add;
    }

    public void setAdd(List<ContactInfo> add) {
        this.add = add;
    }
}
