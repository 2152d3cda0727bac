/*
 * Holds a search result as a list of people and a list of groups, bound by the keys user and
 * group; either list is null when its key is absent.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.Group;

import java.io.Serializable;
import java.util.List;

/**
 * searchmore请求后返回消息实体类
 */
public class SearchMore implements Serializable {

    /**
     * 人员列表
     */
    private List<UserInDeptPojo> user;
    /**
     * 群列表
     */
    private List<Group> group;

    public List<Group> getGroup() {
        return group;
    }

    public List<UserInDeptPojo> getUser() {
        return user;
    }

    public void setGroup(List<Group> group) {
        this.group = group;
    }

    public void setUser(List<UserInDeptPojo> user) {
        this.user = user;
    }

    /**
     * Relies on each list's own toString, so a null list prints as "null".
     */
    @Override
    public String toString() {
        return "SearchMore{" +
                "user=" + user +
                ", group=" + group +
                '}';
    }
}
