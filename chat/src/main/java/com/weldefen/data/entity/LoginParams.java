/*
 * Serializable arguments for the login flow: a target code, NOT_TO_ANY_PAGE or
 * TO_CREATE_MEETING_PAGE, that says where to go next, and an optional phone number. LOGIN_PARAMS
 * is the key for storing it in a Bundle.
 */
package com.weldefen.data.entity;

import java.io.Serializable;

/**
 * 描述: 登录相关 参数
 */
public class LoginParams implements Serializable {
    public static final String LOGIN_PARAMS = "login_params";

    private static final long serialVersionUID = -1604235652314772970L;

    /**
     * 无去向
     */
    public static final int NOT_TO_ANY_PAGE = 0;
    /**
     * 去创建会议页
     */
    public static final int TO_CREATE_MEETING_PAGE = 1;

    /**
     * 去哪个页面
     */
    private int to;

    private String phoneNumber;

    /**
     * phoneNumber stays null until setPhoneNumber is called.
     */
    public LoginParams(int to) {
        this.to = to;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
