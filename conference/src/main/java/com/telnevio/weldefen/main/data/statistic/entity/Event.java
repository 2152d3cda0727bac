/*
 * Holds one statistic event, filled field by field through setters. The class has no getters, so
 * anything that reads the values must reach the private fields directly.
 */
package com.telnevio.weldefen.main.data.statistic.entity;

import com.telnevio.weldefen.main.data.statistic.entity.params.BaseParams;

import java.io.Serializable;

/**
 * A statistic event sent as JSON to the log report service (e.g. type "freeze").
 */
public class Event implements Serializable {

    /**
     * Must stay fixed, or Java serialization rejects Events that were serialized before the
     * change.
     */
    private static final long serialVersionUID = -3675092268341140716L;

    private String type;
    private String time;
    private String os;
    private String appVer;
    private String appName;
    private String version;
    private String usercode;
    private String device;
    private String conferenceId;
    private String conferenceUri;
    /**
     * Typed as the base class, so any BaseParams subclass can be set here. BaseParams itself
     * declares no fields.
     */
    private BaseParams params;

    public void setType(String type) {
        this.type = type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setConferenceUri(String conferenceUri) {
        this.conferenceUri = conferenceUri;
    }

    public void setParams(BaseParams params) {
        this.params = params;
    }
}
