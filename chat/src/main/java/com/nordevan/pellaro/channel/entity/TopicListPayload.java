/*
 * One page of topics with cache, admin and paging metadata. appendList merges later pages into the
 * same object.
 */
package com.nordevan.pellaro.channel.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicListPayload implements Serializable {
    private static final long serialVersionUID = -6995450391214489606L;
    /**
     * 缓存时间
     */
    private String cache_time;
    /**
     * 用户是否有管理权限
     */
    private int is_admin;
    /**
     * 话题列表
     */
    private List<Topic> list;
    /**
     * 排序
     */
    private long sort;
    /**
     * 是否最后一页
     */
    private int last_page;

    /**
     * Package-private, so code outside this package cannot call new. Instances must come from
     * inside the package or from reflection, as Gson uses.
     */
    TopicListPayload() {
    }

    /**
     * 拼接拉取到的数据
     *
     * @param datas 数据列表
     */
    public void appendList(List<Topic> datas) {
        // Creates the list when it is still null. datas must be non-null, and entries are appended
        // in order without removing duplicates.
        if (this.list == null) {
            list = new ArrayList<>();
        }
        this.list.addAll(datas);
    }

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

    public List<Topic> getList() {
        return list;
    }

    public long getSort() {
        return sort;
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

    public void setList(List<Topic> list) {
        this.list = list;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

}
