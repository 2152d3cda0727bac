package com.nordevan.pellaro.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nordevan.pellaro.cache.model.AvatarCache;

/**
 * Group head images.
 */
public class HeadImageUtils {

    /** The group's head image address from the cache. */
    public static String initGroupHead(Context context, String groupId) {
        return AvatarCache.getGroupAvatar(groupId);
    }

    public static void loadHead(Context context, ImageView view, String url, int placeholder) {
        AvatarLoader.load(context, view, url, placeholder);
    }
}
