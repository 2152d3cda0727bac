package com.nordevan.pellaro.cache;

import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The departments of the team viewer page (with their viewable checks) while it is open.
 */
public class TeamCache {

    private static final TeamCache INSTANCE = new TeamCache();

    private final List<DeptSelfPojo> teamList = new ArrayList<>();

    public static TeamCache getInstance() {
        return INSTANCE;
    }

    public synchronized void saveTeamList(List<DeptSelfPojo> list) {
        teamList.clear();
        if (list != null) {
            teamList.addAll(list);
        }
    }

    public synchronized List<DeptSelfPojo> getTeamList() {
        return teamList;
    }

    public synchronized void clear() {
        teamList.clear();
    }
}
