/*
 * One page of discussions with paging and cache metadata. appendList lets a caller merge later
 * pages into this same object.
 */
package com.nordevan.pellaro.channel.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiscussListPayload implements Serializable {
    private static final long serialVersionUID = -6823558967146122848L;

    private String cache_time;
    private String forward_url;
    private int is_admin;
    /**
     * An int flag, returned as stored with no interpretation here.
     */
    private int last_page;
    private List<Discuss> list;

    private long sort;

    public DiscussListPayload() {
    }

    /**
     * 拼接拉取到的数据
     *
     * @param datas 数据列表
     */
    public void appendList(List<Discuss> datas) {
        // The list is created lazily because it stays null when never set. datas must be non-null,
        // or addAll throws NullPointerException. For example, 20 items plus a page of 10 gives 30
        // in arrival order; duplicates are not removed.
        if (this.list == null) {
            list = new ArrayList<>();
        }
        this.list.addAll(datas);
    }

    public String getCache_time() {
        return cache_time;
    }

    public String getForward_url() {
        return forward_url;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public int getLast_page() {
        return last_page;
    }

    public List<Discuss> getList() {
        return list;
    }

    public long getSort() {
        return sort;
    }

    public void setCache_time(String cache_time) {
        this.cache_time = cache_time;
    }

    public void setForward_url(String forward_url) {
        this.forward_url = forward_url;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }

    public void setList(List<Discuss> list) {
        this.list = list;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }
}
