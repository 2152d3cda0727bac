/*
 * Wraps Glide to load images from a url into ImageView instances. loadImage sends a Drawable
 * request straight into the view. loadWithPlaceholder normalizes the url and passes it to
 * loadBitmapInto. That method tags the view with the url and delivers the Bitmap through an
 * ImageViewTarget, which holds the view weakly and drops results whose url no longer matches the
 * tag.
 */
package com.telnevio.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.signature.ObjectKey;
import com.telnevio.core.R;
import com.telnevio.core.base.BaseApplication;

import java.lang.ref.WeakReference;

public class ImageLoader {

    public static boolean isGifUrl(String url) {
        return false;
    }

    private static void loadGif(Context context, String url, ImageView imageView, boolean isNoneAnim) {
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(context)
                .asGif()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .fitCenter()
                .placeholder(R.drawable.ic_picture_loading)
                .error(R.drawable.ic_picture_loadfailed)
                .dontAnimate();

        if (!isNoneAnim) { // 不需要本地缓存
            requestBuilder.signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
        }

        if (requestBuilder != null) {
            requestBuilder.into(imageView);
        }
    }

    /**
     * Uses the application context, so the request is not tied to an Activity lifecycle; a size
     * override applies only when width and height are both positive, otherwise Glide sizes from
     * the view.
     */
    public static void loadImage(ImageView imageView, String url, int width, int height, Drawable placeholder) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(BaseApplication.getInstance())
                .load(url)
                .fitCenter()
                .placeholder(placeholder);
        if (width > 0 && height > 0)
            requestBuilder = requestBuilder.override(width, height);
        requestBuilder.into(imageView);
    }

    public static void loadWithPlaceholder(ImageView imageView, String url, int width, int height, Drawable placeholder, Drawable errorDrawable) {
        // The literal string "null" is treated as an empty url.
        if ("null".equals(url)) {
            url = "";
        }
        if (isGifUrl(url))
            loadGif(BaseApplication.getInstance(), url, imageView, true);
        else
            loadBitmapInto(new WeakReference<ImageView>(imageView), url, width, height, placeholder, errorDrawable, true);
    }

    private static void loadBitmapInto(WeakReference<ImageView> imageViewRef, final String url, int width, int height, Drawable placeholder, Drawable errorDrawable, boolean isCache) {

        RequestBuilder<Bitmap> requestBuilder = Glide.with(BaseApplication.getInstance())
                .asBitmap()
                .load(url)
                .error(errorDrawable)
                .fitCenter();

        // With isCache false, a timestamp signature makes each request's cache key unique and disk
        // caching is off, forcing a fresh fetch; with true, both source and transformed results
        // are cached on disk.
        if (!isCache) {
            requestBuilder.signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
        }

        if (placeholder != null) {
            requestBuilder.placeholder(placeholder);
        }

        if (requestBuilder == null) {
            Logger.log("ImageLoaderUtil", "_loadPreviewPic builder is null");
            return;
        }

        if (width > 0 && height > 0) {
            requestBuilder.override(width, height);
        }

        if (imageViewRef.get() != null) {
            // ImageViewTarget compares against this url tag, so if the view is reused for a newer
            // url, this request's result is ignored.
            imageViewRef.get().setTag(R.id.image_tag, url);
        }

        // The WeakReference lets the view be collected while the request is still pending.
        requestBuilder.into(new ImageViewTarget(imageViewRef, url));
    }
}
