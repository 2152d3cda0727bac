/*
 * Builds the full menu once at construction by pairing KEYS[i] with the string NAMES[i] and an
 * icon res of 0, then hands out copies of that list.
 */
package com.nordevan.pellaro.view.functionmenuview.adapter;

import android.content.Context;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.view.functionmenuview.bean.FunctionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏"+"功能菜单的全部功能项；不可用的项由页面按id移除.
 */
public class FunctionMenuAdapter {

    /**
     * 功能项的id（与ChatActivity.onFunctionItemClick中的key一致）和名称.
     */
    private static final String[] KEYS = {"phone_album", "take_photo", "video_call", "file", "phone_conference",
            "archive", "cloud_drive", "calendar_event", "email", "contact"};
    /**
     * Must match KEYS in length and order: the constructor walks KEYS and indexes NAMES with the
     * same i, so a shorter NAMES throws and a reordered one mislabels items.
     */
    private static final int[] NAMES = {R.string.function_album, R.string.function_take_photo, R.string.function_video_call,
            R.string.function_file, R.string.function_phone_conference, R.string.archive, R.string.function_cloud_drive,
            R.string.calendar, R.string.function_email, R.string.function_contact};

    private final Context context;
    private final List<FunctionMenuItem> items = new ArrayList<>();

    /**
     * @param context 为空时用应用的context
     */
    public FunctionMenuAdapter(Context context) {
        this.context = context != null ? context : VanishApplication.getAppContext();
        for (int i = 0; i < KEYS.length; i++) {
            // Icon 0 means no icon; the grid adapter clears the image of such a cell.
            items.add(new FunctionMenuItem(KEYS[i], this.context.getString(NAMES[i]), 0));
        }
    }

    /**
     * A new list each time, since the menu view removes hidden items from the list it holds.
     */
    public List<FunctionMenuItem> getItems() {
        return new ArrayList<>(items);
    }
}
