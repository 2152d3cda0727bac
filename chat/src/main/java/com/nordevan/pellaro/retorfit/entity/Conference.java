/*
 * Gson model holding one conference string, mapped from the JSON key "conference".
 */
package com.nordevan.pellaro.retorfit.entity;

public class Conference {

    String conference;

    public String getConference() {
        return conference;
    }

    public void setConference(String conference) {
        this.conference = conference;
    }
}
