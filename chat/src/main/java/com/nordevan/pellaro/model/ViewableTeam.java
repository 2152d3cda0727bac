/*
 * Holds two lists of team ID strings that Gson fills from "viewable_team" and "viewable_single".
 * The field names differ from the JSON keys, and a key missing from the JSON leaves its list null
 * rather than empty.
 */
package com.nordevan.pellaro.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ViewableTeam {

    @SerializedName(value = "viewable_single")
    private List<String> halfViewableTeamList;

    @SerializedName(value = "viewable_team")
    private List<String> viewableTeamList;

    public List<String> getHalfViewableTeamList() {
        return halfViewableTeamList;
    }

    public List<String> getViewableTeamList() {
        return viewableTeamList;
    }

    public void setHalfViewableTeamList(List<String> halfViewableTeamList) {
        this.halfViewableTeamList = halfViewableTeamList;
    }

    public void setViewableTeamList(List<String> viewableTeamList) {
        this.viewableTeamList = viewableTeamList;
    }
}
