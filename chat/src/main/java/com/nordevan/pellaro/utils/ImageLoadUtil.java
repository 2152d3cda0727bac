package com.nordevan.pellaro.utils;

import android.widget.ImageView;

/**
 * Image loading of message views.
 */
public class ImageLoadUtil {

    public static void loadImage(ImageView view, String url) {
        AvatarLoader.loadImage(view, url);
    }

    /** A video's first frame (Glide decodes video frames from local files). */
    public static void loadVideoFrame(ImageView view, String path) {
        AvatarLoader.loadImage(view, path);
    }
}
