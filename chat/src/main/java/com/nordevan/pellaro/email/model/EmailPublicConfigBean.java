/*
 * Holds mail settings that are shared across accounts: how often to fetch and whether new mail
 * raises a notice. The constructor always creates a FetchTimeInterval, so a fresh bean reports
 * that object's fallbacks, and notices start enabled.
 */
package com.nordevan.pellaro.email.model;

import java.io.Serializable;

/**
 * 邮箱的公共配置
 *
 */
public class EmailPublicConfigBean implements Serializable{

    //拉取时间间隔
    private FetchTimeInterval fetchTimeInterval;

    //是否接收到邮件有提醒
    private boolean emailNotice = true;

    private static final long serialVersionUID = -5062270168991895354L;

    public EmailPublicConfigBean() {
        fetchTimeInterval = new FetchTimeInterval();
    }

    public FetchTimeInterval getFetchTimeInterval() {
        return fetchTimeInterval;
    }

    public boolean isEmailNotice() {
        return emailNotice;
    }

    public void setEmailNotice(boolean emailNotice) {
        this.emailNotice = emailNotice;
    }

    public void setFetchTimeInterval(FetchTimeInterval fetchTimeInterval) {
        this.fetchTimeInterval = fetchTimeInterval;
    }
}
