package com.nordevan.pellaro.helper;

import android.content.Context;
import android.widget.ImageView;

import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.utils.AvatarLoader;

/**
 * Shows a user's avatar: the address remembered for the user (AvatarCache), else the default
 * avatar coloured for the user's name.
 */
public class AvatarHelper {

    /**
     * @param userId        the user's code
     * @param encodedUserId the code in the form the avatar cache keys files by (may be empty)
     * @param nickname      the user's name, for the default avatar
     */
    public static void showAvatar(Context context, String userId, ImageView view, String encodedUserId, String nickname) {
        if (view == null) {
            return;
        }
        String url = AvatarCache.getUserAvatar(userId);
        if ((url == null || url.isEmpty()) && encodedUserId != null && !encodedUserId.isEmpty()) {
            url = AvatarCache.get(encodedUserId);
        }
        AvatarLoader.loadUserAvatar(context, view, url, nickname != null ? nickname : userId, 0);
    }
}
