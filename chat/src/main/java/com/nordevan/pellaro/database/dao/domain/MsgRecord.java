/*
 * Pairs a message with its time in tb_msg_record, keyed by msgIdAppTime in the column msg_id.
 * msgId has no column annotation and is transient, so it is set only through the three-argument
 * constructor or setMsgId.
 */
package com.nordevan.pellaro.database.dao.domain;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

/**
 * 描述：记录消息对应的消息时间和消息id。
 */
@Table(name = "tb_msg_record")
public class MsgRecord {

    @PrimaryKey(columnName = "msg_id")
    private String msgIdAppTime;

    // 消息id
    private transient String msgId;

    // 消息时间
    @Column(columnName = "msg_time")
    private long msgTime;

    public MsgRecord() {
        super();
    }

    /**
     * Arguments come in the order key, time, message id, which differs from the order of the
     * fields.
     */
    public MsgRecord(String msgIdAppTime, long msgTime, String msgId) {
        this.msgIdAppTime = msgIdAppTime;
        this.msgTime = msgTime;
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgIdAppTime() {
        return msgIdAppTime;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgIdAppTime(String msgIdAppTime) {
        this.msgIdAppTime = msgIdAppTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
