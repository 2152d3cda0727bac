/*
 * Serializable model of one group of apps belonging to a team: the team id and name, a flag for
 * whether it is the current team, and its list of App entries.
 */
package com.nordevan.pellaro.retorfit.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 应用列表（分组）
 */

public class AppBlock implements Serializable {
    private static final long serialVersionUID = 5267450269751932755L;
    /**
     * Values for is_current_team: 1 means the current team, and 0, also the value when the key is
     * absent, means any other team.
     */
    public static final int IS_CURRENT_TEAM = 1;// 当前组织
    public static final int NOT_CURRENT_TEAM = 0;// 不是当前组织
    /**
     * Compared with team_id as a string, since team_id is a String and not an int.
     */
    public static final String SYS_PLUGIN_TEAM_ID = "0";// 表示系统级插件

    private int is_current_team;
    private String team_name;
    private String team_id;
    private List<App> data;

    public List<App> getData() {
        return data;
    }

    public int getIs_current_team() {
        return is_current_team;
    }

    public String getTeam_id() {
        return team_id;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setData(List<App> data) {
        this.data = data;
    }

    public void setIs_current_team(int is_current_team) {
        this.is_current_team = is_current_team;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

}
