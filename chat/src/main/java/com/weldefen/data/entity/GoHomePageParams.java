/*
 * Serializable arguments for the home screen: an action code from the ACTION_ constants plus an
 * optional conference id. HomeActivity.start stores an instance under GO_MAIN_PAGE_ENTITY.
 */
package com.weldefen.data.entity;

import java.io.Serializable;

/**
 * 描述: 带参数去首页 实体
 */
public class GoHomePageParams implements Serializable {

    /**
     * This is the same key that BaseHomeFragment reads back from its arguments.
     */
    public static final String GO_MAIN_PAGE_ENTITY = "go_main_page_entity";

    private static final long serialVersionUID = 7864741174231997190L;

    /**
     * 无动作
     */
    public static final int ACTION_NONE = 0;
    /**
     * 加入会议
     */
    public static final int ACTION_JOIN_MEETING = 1;

    /**
     * 动作
     */
    private int action;

    /**
     * 关联参数：会议id
     */
    private String conferenceId;

    /**
     * The action is fixed at construction; conferenceId stays null until setConferenceId is
     * called.
     */
    public GoHomePageParams(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }
}
