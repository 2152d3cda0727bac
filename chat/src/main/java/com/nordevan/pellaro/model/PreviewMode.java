/*
 * Describes how a preview page is presented: page type, transition type, background color and
 * which pieces of chrome (title bar, status bar, back button, file name, more menu) appear. It is
 * Serializable so it can be passed as a whole object. All values are set through setters, with no
 * defaults beyond Java's zero and false.
 */
package com.nordevan.pellaro.model;

import java.io.Serializable;

public class PreviewMode implements Serializable {

    /**
     * NORMAL and FULL_SCREEN both carry 1 and NAVIGATION and PUSH both carry 2, lining up with the
     * 1/2 codes described for type and over_type.
     */
    public static final int NORMAL = 1;
    public static final int FULL_SCREEN = 1;

    public static final int NAVIGATION = 2;
    public static final int PUSH = 2;

    /**
     * Fixing serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class; changing it makes old forms fail to deserialize.
     */
    private static final long serialVersionUID = -6217774037985800419L;

    //分享页背景颜色
    private int background_color;

    //是否支持长按手势
    private boolean is_support_long;

    //更多是否只显示保存
    private boolean more_only_show_save;

    //过场类型，1代表非过场，2代表过场(俩个页面切换时会有效果)
    private int over_type;

    //是否显示返回按钮
    private boolean show_back;

    //是否显示文件名
    private boolean show_file_name;

    //是否显示系统状态栏
    private boolean show_status_bar;

    //是否显示更多
    private boolean show_more;

    //是否显示标题栏
    private boolean show_title;

    //页面类型,1全屏显示页面,2导航页面
    private int type;

    public int getBackground_color() {
        return background_color;
    }

    public int getOver_type() {
        return over_type;
    }

    public int getType() {
        return type;
    }

    public boolean isMore_only_show_save() {
        return more_only_show_save;
    }

    public boolean isShow_back() {
        return show_back;
    }

    public boolean isShow_file_name() {
        return show_file_name;
    }

    public boolean isShow_more() {
        return show_more;
    }

    public boolean isShow_status_bar() {
        return show_status_bar;
    }

    public boolean isShow_title() {
        return show_title;
    }

    public boolean is_support_long() {
        return is_support_long;
    }

    /**
     * @param background_color 分享页背景颜色
     */
    public void setBackground_color(int background_color) {
        this.background_color = background_color;
    }

    /**
     * @param is_support_long 是否 支持长按手势
     */
    public void setIs_support_long(boolean is_support_long) {
        this.is_support_long = is_support_long;
    }

    /**
     * @param more_only_show_save 更多是否只显示保存
     */
    public void setMore_only_show_save(boolean more_only_show_save) {
        this.more_only_show_save = more_only_show_save;
    }

    /**
     * @param over_type 过场类型，1代表非过场，2代表过场(俩个页面切换时会有效果)
     */
    public void setOver_type(int over_type) {
        this.over_type = over_type;
    }

    /**
     * @param show_back 是否显示返回按钮
     */
    public void setShow_back(boolean show_back) {
        this.show_back = show_back;
    }

    /**
     * @param show_file_name 是否显示文件名
     */
    public void setShow_file_name(boolean show_file_name) {
        this.show_file_name = show_file_name;
    }

    /**
     * @param show_more 是否显示更多
     */
    public void setShow_more(boolean show_more) {
        this.show_more = show_more;
    }

    /**
     * @param show_status_bar 是否显示系统状态栏
     */
    public void setShow_status_bar(boolean show_status_bar) {
        this.show_status_bar = show_status_bar;
    }

    /**
     * @param show_title 是否显示标题栏
     */
    public void setShow_title(boolean show_title) {
        this.show_title = show_title;
    }

    /**
     * @param type 页面类型 1全屏显示页面 2导航页面
     */
    public void setType(int type) {
        this.type = type;
    }
}
