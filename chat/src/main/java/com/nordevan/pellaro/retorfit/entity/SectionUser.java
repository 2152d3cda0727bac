package com.nordevan.pellaro.retorfit.entity;

/**
 * A header row in a user list: the title (e.g. a company name) of the users that follow it.
 */
public class SectionUser extends User {

    private static final long serialVersionUID = 1L;

    private String title;

    public SectionUser(String title) {
        this.title = title;
        this.username = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
