/*
 * Serializable record of one conference: its id, sponsor and host codes and names, invite id,
 * start and creation times, and a numeric state taken from the CONF_STATE_ constants. It holds
 * data only, and every field is set and read through plain accessors with no checks.
 */
package com.weldefen.data.database.biz.pojo;

import java.io.Serializable;

/**
 * 描述: 会议实体
 */
public class ConferencePojo implements Serializable {

    /**
     * Key for passing an instance through a Bundle; this class itself never reads it.
     */
    public static final String CONFERENCE_POJO = "conference_pojo";

    /**
     * State codes for confState, running from 0 to 3 in the order unknown, not started, in
     * progress, over.
     */
    public static final int CONF_STATE_UNKNOWN = 0;//未知
    public static final int CONF_STATE_NOT_START = 1;//未开始
    public static final int CONF_STATE_PROCESSING = 2;//进行中
    public static final int CONF_STATE_OVER = 3;//已结束

    /**
     * Fixed so that serialized instances keep deserializing as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 4002883628763444117L;

    private String confId;
    private String confSponsorCode;
    private String confSponsorName;
    private String confName;
    private String confHostCode;

    private String confHostName;
    private String confInviteId;
    private long confStartTime;
    private long confCreateTime;
    /**
     * An unset field reads as 0, which equals CONF_STATE_UNKNOWN; setConfState stores any int
     * without checking it against the constants.
     */
    private int confState;//会议当前状态

    public long getConfCreateTime() {
        return confCreateTime;
    }

    public void setConfCreateTime(long confCreateTime) {
        this.confCreateTime = confCreateTime;
    }

    public String getConfHostCode() {
        return confHostCode;
    }

    public void setConfHostCode(String confHostCode) {
        this.confHostCode = confHostCode;
    }

    public String getConfHostName() {
        return confHostName;
    }

    public void setConfHostName(String confHostName) {
        this.confHostName = confHostName;
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public String getConfInviteId() {
        return confInviteId;
    }

    public void setConfInviteId(String confInviteId) {
        this.confInviteId = confInviteId;
    }

    public String getConfName() {
        return confName;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public String getConfSponsorCode() {
        return confSponsorCode;
    }

    public void setConfSponsorCode(String confSponsorCode) {
        this.confSponsorCode = confSponsorCode;
    }

    public String getConfSponsorName() {
        return confSponsorName;
    }

    public void setConfSponsorName(String confSponsorName) {
        this.confSponsorName = confSponsorName;
    }

    public long getConfStartTime() {
        return confStartTime;
    }

    public void setConfStartTime(long confStartTime) {
        this.confStartTime = confStartTime;
    }

    public int getConfState() {
        return confState;
    }

    public void setConfState(int confState) {
        this.confState = confState;
    }
}
