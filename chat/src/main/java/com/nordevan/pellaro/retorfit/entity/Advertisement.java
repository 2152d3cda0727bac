/*
 * Serializable Gson model of one advertisement, holding a picture URL, link and title, a priority,
 * the area and language it is shown for, and start and end times. With no SerializedName
 * annotations, each field maps directly to a snake_case JSON key of the same name.
 */
package com.nordevan.pellaro.retorfit.entity;

import java.io.Serializable;

public class Advertisement implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -7026211525821864798L;
    /**
     * end_time and start_time are longs and stay 0 when their keys are absent.
     */
    private long end_time;
    private String id;
    private String pic_href;
    private String pic_title;
    private String pic_url;
    /**
     * priority stays 0 when the key is absent.
     */
    private int priority;
    private String show_area;
    private String show_language;
    private long start_time;

    public long getEnd_time() {
        return end_time;
    }

    public String getId() {
        return id;
    }

    public String getPic_href() {
        return pic_href;
    }

    public String getPic_title() {
        return pic_title;
    }

    public String getPic_url() {
        return pic_url;
    }

    public int getPriority() {
        return priority;
    }

    public String getShow_area() {
        return show_area;
    }

    public String getShow_language() {
        return show_language;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPic_href(String pic_href) {
        this.pic_href = pic_href;
    }

    public void setPic_title(String pic_title) {
        this.pic_title = pic_title;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setShow_area(String show_area) {
        this.show_area = show_area;
    }

    public void setShow_language(String show_language) {
        this.show_language = show_language;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }
}
