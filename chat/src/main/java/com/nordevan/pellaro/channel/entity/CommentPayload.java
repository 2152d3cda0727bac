/*
 * Page of Comment objects plus paging and cache metadata. Two extra ids, mTopic_id and
 * mDiscuss_id, travel with the page through their setters.
 */
package com.nordevan.pellaro.channel.entity;

import java.util.List;

public class CommentPayload {

    private String cache_time;
    private int is_admin;
    private int last_page;
    private long sort;
    /**
     * Package-private and without an initializer, so getList returns null until something sets it.
     * Callers must null-check before iterating.
     */
    List<Comment> list;
    private String mTopic_id;
    private String mDiscuss_id;

    public String getCache_time() {
        return cache_time;
    }

    public int getIs_admin() {
        return is_admin;
    }

    /**
     * An int flag, returned as stored with no interpretation here.
     */
    public int getLast_page() {
        return last_page;
    }

    public List<Comment> getList() {
        return list;
    }

    public long getSort() {
        return sort;
    }

    public String getmDiscuss_id() {
        return mDiscuss_id;
    }

    public String getmTopic_id() {
        return mTopic_id;
    }

    public void setCache_time(String cache_time) {
        this.cache_time = cache_time;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }

    public void setList(List<Comment> list) {
        this.list = list;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setmDiscuss_id(String mDiscuss_id) {
        this.mDiscuss_id = mDiscuss_id;
    }

    public void setmTopic_id(String mTopic_id) {
        this.mTopic_id = mTopic_id;
    }

}
