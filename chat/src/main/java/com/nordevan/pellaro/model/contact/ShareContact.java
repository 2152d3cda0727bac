/*
 * Serializable record of a shared contact card with three string fields and two integer fields.
 * Every field is read and written through a plain getter and setter, with no checks. Until a
 * setter runs, each field keeps Java's default of 0 or null.
 */
package com.nordevan.pellaro.model.contact;

import java.io.Serializable;

/**
 * 分享名片对应的实体类
 */
public class ShareContact implements Serializable{
    private static final long serialVersionUID = -7926599509310945958L;
    private int burn;
    private String gcode;
    private int level;
    private String rcode;
    private String rname;

    public int getBurn() {
        return burn;
    }

    public String getGcode() {
        return gcode;
    }

    public int getLevel() {
        return level;
    }

    public String getRcode() {
        return rcode;
    }

    public String getRname() {
        return rname;
    }

    public void setBurn(int burn) {
        this.burn = burn;
    }

    public void setGcode(String gcode) {
        this.gcode = gcode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRcode(String rcode) {
        this.rcode = rcode;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }
}
