package com.nordevan.pellaro.event;

import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;

import java.util.List;

/** A list of mails to show in a box, with the position to scroll to. */
public class EmailListRefreshEvent {
    private final List<EmailInfoPojo> emailList;
    private final int position;

    public EmailListRefreshEvent(List<EmailInfoPojo> emailList, int position) {
        this.emailList = emailList;
        this.position = position;
    }

    public List<EmailInfoPojo> getEmailList() {
        return emailList;
    }

    public int getPosition() {
        return position;
    }
}
