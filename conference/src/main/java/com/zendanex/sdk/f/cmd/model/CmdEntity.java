/*
 * Carries one received command. CmdMessageParser fills every field through the constructor, except
 * newHostCode, which the parser sets afterwards and only for change_host commands.
 */
package com.zendanex.sdk.f.cmd.model;

import java.util.List;

public class CmdEntity {
    private String roomId;
    private String sid;
    private String extType;
    /**
     * Parsed from the ext_value string. It is 0 when that string is missing or not an integer.
     */
    private int extValue;
    private int scope;
    /**
     * Null when code_list is missing or empty. Otherwise it holds the comma-separated codes in
     * their received order.
     */
    private List<String> codeList;
    private String newHostCode;

    public CmdEntity(String roomId, String sid, String extType, int extValue, int scope, List<String> codeList) {
        this.roomId = roomId;
        this.sid = sid;
        this.extType = extType;
        this.extValue = extValue;
        this.scope = scope;
        this.codeList = codeList;
    }

    public List<String> getCodeList() {
        return codeList;
    }

    /**
     * Stays null unless the command type is change_host.
     */
    public void setNewHostCode(String newHostCode) {
        this.newHostCode = newHostCode;
    }

    public int getExtValue() {
        return extValue;
    }

    public String getNewHostCode() {
        return newHostCode;
    }

    public int getScope() {
        return scope;
    }

    public String getSid() {
        return sid;
    }

    @Override
    public String toString() {
        return "CmdEntity{" +
                "roomId='" + roomId + '\'' +
                ", sid='" + sid + '\'' +
                ", extType='" + extType + '\'' +
                ", extValue=" + extValue +
                ", scrop=" + scope +
                ", codeList=" + codeList +
                ", newHostCode='" + newHostCode + '\'' +
                '}';
    }
}
