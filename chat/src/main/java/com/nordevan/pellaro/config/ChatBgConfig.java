package com.nordevan.pellaro.config;

import com.nordevan.pellaro.R;

/**
 * System chat backgrounds offered on the background page, and the analytics key of call statistics.
 */
public class ChatBgConfig {

    public static final int[] SYS_BG_RES_IDS = {
            R.color.chat_sys_bg_1,
            R.color.chat_sys_bg_2,
            R.color.chat_sys_bg_3,
            R.color.chat_sys_bg_4
    };

    /** Analytics event key under which call statistics are reported. */
    public static final int callEventKey = 3001;
}
