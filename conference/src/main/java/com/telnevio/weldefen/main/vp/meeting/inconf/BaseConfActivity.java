package com.telnevio.weldefen.main.vp.meeting.inconf;

import com.telnevio.core.base.BaseActivity;

/**
 * 在会议中的父类
 */
public abstract class BaseConfActivity extends BaseActivity {
}
