/*
 * Serializable holder for one chat message record: a combined key made from the message id and app
 * time, the message time, and the plain message id.
 */
package com.nordevan.pellaro.database.biz.pojo;

import java.io.Serializable;

public class MsgRecordPojo implements Serializable{

    /**
     * Keeping this value fixed lets earlier serialized instances deserialize after compatible
     * changes. Changing it makes Java reject them with InvalidClassException.
     */
    private static final long serialVersionUID = 7478284200282165200L;

    private String msgIdAppTime;//message id + apptime
    private long msgTime;//message time
    private String msgId;//message id

    /**
     * Stores the values as given. Nothing checks that msgIdAppTime was built from msgId.
     */
    public MsgRecordPojo(String msgIdAppTime, long msgTime, String msgId) {
        this.msgIdAppTime = msgIdAppTime;
        this.msgTime = msgTime;
        this.msgId = msgId;
    }

    public MsgRecordPojo() {
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgIdAppTime() {
        return msgIdAppTime;
    }

    public void setMsgIdAppTime(String msgIdAppTime) {
        this.msgIdAppTime = msgIdAppTime;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
