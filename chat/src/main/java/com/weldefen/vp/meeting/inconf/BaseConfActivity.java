package com.weldefen.vp.meeting.inconf;

import com.nordevan.pellaro.activity.BaseActivity;

/**
 * 在会议中的父类
 */
public abstract class BaseConfActivity extends BaseActivity {
}
