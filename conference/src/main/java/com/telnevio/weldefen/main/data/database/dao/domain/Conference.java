/*
 * Row model for the table tb_conference, with one annotated column per field and confId marked as
 * the DatabaseId column. It holds ten of ConferencePojo's fields under the same Java names. It
 * leaves out participant count, mute, lock, video and start-of-day values, so those are not kept
 * in this table. Unlike ConferencePojo it is not Serializable and has no Gson key mapping, so JSON
 * key names do not apply here.
 */
package com.telnevio.weldefen.main.data.database.dao.domain;

import b.a.a.a.DatabaseField;
import b.a.a.a.DatabaseId;
import b.a.a.a.DatabaseTable;

@DatabaseTable(name = "tb_conference")
public class Conference {

    /**
     * confId is the only field annotated DatabaseId rather than DatabaseField; it maps to column
     * conf_id.
     */
    @DatabaseId(columnName = "conf_id")
    private String confId;

    @DatabaseField(columnName = "conf_name")
    private String confName;

    @DatabaseField(columnName = "conf_host_code")
    private String confHostCode;

    @DatabaseField(columnName = "conf_host_name")
    private String confHostName;

    @DatabaseField(columnName = "conf_sponsor_code")
    private String confSponsorCode;

    @DatabaseField(columnName = "conf_sponsor_name")
    private String confSponsorName;

    @DatabaseField(columnName = "conf_invite_id")
    private String confInviteId;

    /**
     * Start and create times are stored as raw long values; no unit or time zone conversion
     * happens in this class.
     */
    @DatabaseField(columnName = "conf_start_time")
    private long confStartTime;

    @DatabaseField(columnName = "conf_create_time")
    private long confCreateTime;

    /**
     * Stored as a plain int. The state constants live in ConferencePojo, running from
     * CONF_STATE_UNKNOWN 0 to CONF_STATE_OVER 3, and nothing here restricts the value to that
     * range.
     */
    @DatabaseField(columnName = "conf_state")
    private int confState;

    public long getConfCreateTime() {
        return confCreateTime;
    }

    public String getConfHostCode() {
        return confHostCode;
    }

    public String getConfHostName() {
        return confHostName;
    }

    public String getConfId() {
        return confId;
    }

    public String getConfInviteId() {
        return confInviteId;
    }

    public String getConfName() {
        return confName;
    }

    public String getConfSponsorCode() {
        return confSponsorCode;
    }

    public String getConfSponsorName() {
        return confSponsorName;
    }

    public long getConfStartTime() {
        return confStartTime;
    }

    public int getConfState() {
        return confState;
    }

    public void setConfCreateTime(long confCreateTime) {
        this.confCreateTime = confCreateTime;
    }

    public void setConfHostCode(String confHostCode) {
        this.confHostCode = confHostCode;
    }

    public void setConfHostName(String confHostName) {
        this.confHostName = confHostName;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setConfInviteId(String confInviteId) {
        this.confInviteId = confInviteId;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public void setConfSponsorCode(String confSponsorCode) {
        this.confSponsorCode = confSponsorCode;
    }

    public void setConfSponsorName(String confSponsorName) {
        this.confSponsorName = confSponsorName;
    }

    public void setConfStartTime(long confStartTime) {
        this.confStartTime = confStartTime;
    }

    public void setConfState(int confState) {
        this.confState = confState;
    }
}
