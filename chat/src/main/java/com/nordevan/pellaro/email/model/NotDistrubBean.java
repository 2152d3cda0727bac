/*
 * Holds one set of do-not-disturb settings: an all-day flag, a timed flag with its start and end
 * times, and a list of strings. The public accessors use different names from the snake_case
 * fields they read and write. saveNotDisturbBean passes the whole object to NotDisturbCache.save
 * on a Bolts background executor, so the caller returns before the write happens.
 */
package com.nordevan.pellaro.email.model;

import bolts.Task;

import com.nordevan.pellaro.cache.notdisturb.NotDisturbCache;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 免打扰信息
 */
public class NotDistrubBean implements Serializable {
    private String code;
    private int id;

    //1表示开启，0表示关闭
    private int is_dnd = 0;//用于区分非全天是否开启了免打扰
    private int is_dnd_all_day = 0;//1表示开启，0表示关闭

    private long start_time = 0;
    private long end_time = 0;

    private List<String> white_list;


    public int getIsNotDisturbAllDayOpen() {
        return is_dnd_all_day;
    }

    public int getIsNotDisturbOpen() {
        return is_dnd;
    }

    public long getNotDisturbEndTime() {
        return end_time;
    }

    public long getNotDisturbStartTime() {
        return start_time;
    }

    /**
     * This returns the white_list field as it is, so the value is null until setRecentMsgPojos is
     * called.
     */
    public List<String> getRecentMsgPojos() {
        return white_list;
    }

    /**
     * 异步保存免打扰数据
     *
     * @param isNeedSave 是否需要保存
     */
    public void saveNotDisturbBean(boolean isNeedSave) {
        // With false, this method does nothing at all.
        if (isNeedSave) {
            Task.call(new Callable<Void>() {
                @Override
                public Void call() {
                    // This runs later on a background thread and reads the fields at that point,
                    // so a setter called just after saveNotDisturbBean may or may not be saved.
                    NotDisturbCache.save(NotDistrubBean.this);
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }
    }


    public void setIsNotDisturbAllDayOpen(int isNotDisturbAllDayOpen) {
        this.is_dnd_all_day = isNotDisturbAllDayOpen;
    }

    public void setIsNotDisturbOpen(int isNotDisturbOpen) {
        this.is_dnd = isNotDisturbOpen;
    }



    public void setNotDisturbEndTime(long notDisturbEndTime) {
        this.end_time = notDisturbEndTime;
    }

    public void setNotDisturbStartTime(long notDisturbStartTime) {
        this.start_time = notDisturbStartTime;
    }

    public void setRecentMsgPojos(List<String> recentMsgPojos) {
        this.white_list = recentMsgPojos;
    }



}
