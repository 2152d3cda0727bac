/*
 * Loads avatar and image addresses into ImageViews through Glide, and every view-loading method
 * funnels into one private routine that picks the source, placeholder and size. A single int
 * argument carries either a drawable resource id or an ARGB colour, told apart by its top byte.
 * Empty addresses skip Glide and show the placeholder directly, while other addresses resolve to a
 * local File or a full server URL. The remaining methods compute default colours and sizes, detect
 * GIF paths, or record new avatar addresses in AvatarCache.
 */
package com.nordevan.pellaro.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.cache.model.AvatarCache;

import java.io.File;

/**
 * Loads avatars and images into views with Glide. A user without a picture gets a coloured
 * default (the colour picked from his code); the default head resource is the placeholder.
 */
public class AvatarLoader {

    /**
     * Default avatar colours; getAvatarColor picks one by hash, so the same code always maps to
     * the same colour.
     */
    private static final int[] COLORS = {
            0xFF5B9BD5, 0xFF70AD47, 0xFFED7D31, 0xFF9E62C9, 0xFF4BB7A8, 0xFFE5587B
    };

    /** Resource ids are 0x7fxxxxxx (app) or 0x01xxxxxx (framework); colours carry an alpha byte. */
    private static boolean isResId(int value) {
        // The top byte separates the two: Color.LTGRAY is 0xFFCCCCCC with top byte 0xFF, so it is
        // used as a colour, while an app resource such as 0x7f080012 has top byte 0x7f. Zero means
        // neither.
        return value != 0 && (value >>> 24) >= 0x01 && (value >>> 24) <= 0x7f;
    }

    private static boolean alive(Context context) {
        // Non-Activity contexts always count as alive; an Activity that is finishing or destroyed
        // is rejected, since Glide.with refuses a destroyed Activity.
        return !(context instanceof Activity) || !((Activity) context).isFinishing()
                && !((Activity) context).isDestroyed();
    }

    private static Object source(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("/")) {
            return new File(url);
        }
        if (url.startsWith("file://")) {
            return new File(url.substring(7));
        }
        return AvatarUrlUtil.getFullUrl(url);
    }

    private static void into(Context context, ImageView view, String url, int placeholderOrColor, int width, int height) {
        if (view == null) {
            return;
        }
        // The view's own context is used when the caller passes none, as most public overloads do.
        Context c = context != null ? context : view.getContext();
        if (!alive(c)) {
            return;
        }
        RequestOptions options = new RequestOptions();
        // The same drawable serves as placeholder and error image, so a failed download leaves the
        // default in place.
        if (isResId(placeholderOrColor)) {
            options = options.placeholder(placeholderOrColor).error(placeholderOrColor);
        } else if (placeholderOrColor != 0) {
            options = options.placeholder(new ColorDrawable(placeholderOrColor)).error(new ColorDrawable(placeholderOrColor));
        }
        // The size is overridden only when both sides are positive; otherwise Glide sizes the
        // image from the view.
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        Object src = source(url);
        if (src == null) {
            // Clearing first cancels any earlier request for this view, so a slow previous load
            // cannot replace the placeholder set below.
            Glide.with(c.getApplicationContext()).clear(view);
            if (isResId(placeholderOrColor)) {
                view.setImageResource(placeholderOrColor);
            } else if (placeholderOrColor != 0) {
                view.setImageDrawable(new ColorDrawable(placeholderOrColor));
            } else {
                view.setImageDrawable(null);
            }
            return;
        }
        // Glide.with(c) ties the request to c, so with an Activity context the request stops when
        // that page goes away.
        RequestBuilder<android.graphics.drawable.Drawable> b = Glide.with(c).load(src).apply(options);
        b.into(view);
    }

    // ------------------------------------------------------------ defaults

    public static int getAvatarColor(Context context, String code) {
        int h = code == null ? 0 : code.hashCode();
        // Masking the sign bit keeps the index non-negative; a null code gives index 0, and "a"
        // (hash 97) gives 97 % 6 = 1, the green 0xFF70AD47.
        return COLORS[(h & 0x7fffffff) % COLORS.length];
    }

    public static int getAvatarType(Context context, String code) {
        return getAvatarColor(context, code);
    }

    public static int getDefaultAvatarRes(Context context, String code) {
        // Every code gets the same head drawable; the code argument is not read.
        return R.drawable.ic_account_default_head;
    }

    public static int getDefaultAvatar(Context context, String code) {
        return getDefaultAvatarRes(context, code);
    }

    public static int getDefaultAvatarResId(Context context, String code) {
        return getDefaultAvatarRes(context, code);
    }

    public static int getPlaceholderResId(Context context, String code) {
        return getDefaultAvatarRes(context, code);
    }

    /** Avatar size on the profile pages, in pixels. */
    public static int getAvatarSize(Context context, String code) {
        Context c = context != null ? context : VanishApplication.getAppContext();
        // 64 dp converted with the screen density and truncated, for example 192 px at density
        // 3.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, c.getResources().getDisplayMetrics());
    }

    public static boolean isGif(String path) {
        // Lowercases and drops any query string before the suffix check, so "photo.GIF?size=2"
        // counts as a GIF.
        return path != null && path.toLowerCase().split("\\?")[0].endsWith(".gif");
    }

    public static boolean isGifFile(String path) {
        return isGif(path);
    }

    // ------------------------------------------------------------ avatars

    public static void loadAvatar(Context context, ImageView view, String url, String name, int colorOrRes) {
        // A zero colorOrRes falls back to the colour derived from name, so only a non-zero value
        // overrides it.
        into(context, view, url, colorOrRes != 0 ? colorOrRes : getAvatarColor(context, name), 0, 0);
    }

    public static void loadAvatar(ImageView view, String url) {
        into(null, view, url, R.drawable.ic_account_default_head, 0, 0);
    }

    public static void loadAvatar(ImageView view, String url, int placeholder) {
        into(null, view, url, placeholder, 0, 0);
    }

    public static void loadAvatarWithDefault(ImageView view, String url, int placeholder) {
        into(null, view, url, placeholder, 0, 0);
    }

    public static void loadUserAvatar(Context context, ImageView view, String url, String name, int colorOrRes) {
        loadAvatar(context, view, url, name, colorOrRes);
    }

    public static void refreshAvatar(ImageView view, String url) {
        into(null, view, url, R.drawable.ic_account_default_head, 0, 0);
    }

    /** Remembers a user's (new) avatar address; refresh also drops the downloaded copy. */
    public static void loadAvatar(String code, String url, boolean refresh) {
        // The address is stored in full form; an empty url is stored as the empty string that
        // getFullUrl returns.
        AvatarCache.put(code, AvatarUrlUtil.getFullUrl(url));
        if (refresh) {
            // Deleting the downloaded copy makes the next display fetch the new picture; nothing
            // is downloaded here.
            File f = AvatarCache.getAvatarFile(code);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    public static void updateGroupAvatar(String groupId, String url, boolean refresh) {
        AvatarCache.putGroup(groupId, AvatarUrlUtil.getFullUrl(url));
    }

    public static void updateGroupHead(String groupId, String url) {
        updateGroupAvatar(groupId, url, true);
    }

    public static void display(ImageView view, String url, int placeholder) {
        into(null, view, url, placeholder, 0, 0);
    }

    public static void display(Context context, ImageView view, String url, int placeholder) {
        into(context, view, url, placeholder, 0, 0);
    }

    public static void load(ImageView view, String url, int placeholder) {
        into(null, view, url, placeholder, 0, 0);
    }

    public static void load(Context context, ImageView view, String url, int placeholder) {
        into(context, view, url, placeholder, 0, 0);
    }

    public static void load(Context context, ImageView view, String url, String name, int colorOrRes) {
        loadAvatar(context, view, url, name, colorOrRes);
    }

    public static void load(ImageView view, String url, int width, int height) {
        // Passing 0 selects no placeholder, so the view stays empty until the image arrives.
        into(null, view, url, 0, width, height);
    }

    // ------------------------------------------------------------ images

    public static void displayImage(ImageView view, String url) {
        into(null, view, url, 0, 0, 0);
    }

    public static void displayScaledImage(ImageView view, String url, int width, int height) {
        into(null, view, url, 0, width, height);
    }

    public static void loadImage(ImageView view, String url) {
        into(null, view, url, 0, 0, 0);
    }

    public static void loadImage(ImageView view, String url, int placeholder) {
        into(null, view, url, placeholder, 0, 0);
    }

    public static void loadImage(ImageView view, String url, int width, int height) {
        into(null, view, url, 0, width, height);
    }

    public static void loadImage(Context context, ImageView view, String url, int placeholder) {
        into(context, view, url, placeholder, 0, 0);
    }

    public static void loadImageRes(ImageView view, int resId) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    public static void loadLocalImage(ImageView view, String path) {
        into(null, view, path, 0, 0, 0);
    }

    public static void loadLocalImageWithSize(ImageView view, String path, int width, int height) {
        into(null, view, path, 0, width, height);
    }

    public static void loadPreviewImage(ImageView view, String url, int width, int height) {
        // A light grey colour block stands in while the preview loads or if it fails.
        into(null, view, url, Color.LTGRAY, width, height);
    }

    public static void loadIcon(ImageView view, int resId) {
        loadImageRes(view, resId);
    }
}
