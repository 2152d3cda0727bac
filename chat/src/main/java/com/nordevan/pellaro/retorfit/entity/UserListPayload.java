/*
 * Pairs a contact list version string with the contacts themselves. The contacts are
 * database-layer User objects, written with their full package name so they are not confused with
 * the User class in this entity package. contactVersion starts as an empty string unless the JSON
 * sets it.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserListPayload implements Serializable {

    private static final long serialVersionUID = 5546953701676223369L;

    @SerializedName("contact_version")
    private String contactVersion = "";

    @SerializedName("contact_list")
    private List<com.nordevan.pellaro.database.dao.domain.User> contactsList;


    public String getContactVersion() {
        return contactVersion;
    }

    public void setContactVersion(String contactVersion) {
        this.contactVersion = contactVersion;
    }

    public List<com.nordevan.pellaro.database.dao.domain.User> getContactsList() {
        return contactsList;
    }

    public void setContactsList(List<com.nordevan.pellaro.database.dao.domain.User> contactsList) {
        this.contactsList = contactsList;
    }
}
