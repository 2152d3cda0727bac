/*
 * Holds one team's app layout: the app order string and hidden-app string, both starting empty,
 * plus a team id and an is_current_team int. Without @SerializedName, the JSON keys would have to
 * match the field names, and the package-private fields can be set directly from this package.
 */
package com.nordevan.pellaro.retorfit.entity;

public final class WebAppData {

    /**
     *  应用拖拽位置排序，默认空
     */
    String app_id_sort = "";
    /**
     *  隐藏app，默认空
     */
    String app_id_delete = "";

    String team_id;

    /**
     * An int that stays 0 when not set; this class gives no meaning to its values.
     */
    int is_current_team;

    public String getApp_id_delete() {
        return app_id_delete;
    }

    public String getApp_id_sort() {
        return app_id_sort;
    }

    public int getIs_current_team() {
        return is_current_team;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setApp_id_delete(String app_id_delete) {
        this.app_id_delete = app_id_delete;
    }

    public void setApp_id_sort(String app_id_sort) {
        this.app_id_sort = app_id_sort;
    }

    public void setIs_current_team(int is_current_team) {
        this.is_current_team = is_current_team;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }
}
