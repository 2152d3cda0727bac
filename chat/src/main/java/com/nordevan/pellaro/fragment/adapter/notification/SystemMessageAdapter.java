/*
 * Reuses ChatMsgAdapter's rows unchanged, but overrides showMenuButton so the "…" button stays
 * hidden even when a menu listener is set.
 */
package com.nordevan.pellaro.fragment.adapter.notification;

import android.content.Context;

/**
 * 系统消息列表：与群公告列表相同的条目，没有"…"菜单按钮（长按出菜单）.
 */
public class SystemMessageAdapter extends ChatMsgAdapter {

    public SystemMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean showMenuButton() {
        return false;
    }
}
