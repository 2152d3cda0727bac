/*
 * Delivers Glide results to an ImageView only while the view still stands for the url this request
 * was made for. Each callback reads the view's image_tag, set by ImageLoader.loadBitmapInto, and
 * compares it with tag; on a mismatch it logs instead of drawing. The view is held through a
 * WeakReference, and once that reference is cleared, every callback does nothing.
 */
package com.telnevio.core.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telnevio.core.R;

import java.lang.ref.WeakReference;

final class ImageViewTarget
        extends SimpleTarget {

    @Override
    public void onLoadFailed(Drawable drawable)
    {
        super.onLoadFailed(drawable);
        if(viewRef != null && viewRef.get() != null)
        {
            String viewTag = String.valueOf(viewRef.get().getTag(R.id.image_tag));
            // String.valueOf turns an absent view tag into "null", so it does not count as empty;
            // apart from an exact match, the drawable is also shown when this target's tag is null
            // or both tags are empty.
            if((TextUtils.isEmpty(tag) && TextUtils.isEmpty(viewTag)) || tag == null || viewTag == null || tag.equals(viewTag))
                viewRef.get().setImageDrawable(drawable);
            else
                Logger.log("ImageLoaderUtil", "onLoadFailed: setImageDrawable tag is not the same!");
        }
    }

    @Override
    public void onLoadStarted(Drawable drawable)
    {
        if(viewRef != null && viewRef.get() != null)
        {
            String viewTag = String.valueOf(viewRef.get().getTag(R.id.image_tag));
            // Example: a view starts loading a.png, then b.png, so its tag becomes b.png; the late
            // callbacks of the a.png target are logged and skipped.
            if(tag == null || viewTag == null || tag.equals(viewTag))
                viewRef.get().setImageDrawable(drawable);
            else
                Logger.log("ImageLoaderUtil", "onLoadStarted: setImageDrawable tag is not the same!");
        }
    }

    @Override
    public void onResourceReady(Object bitmap, Transition transition)
    {
        if(bitmap == null)
            return;


        // The raw SimpleTarget receives Object, so both Bitmap and Drawable results are handled;
        // any other type is ignored.
        if(bitmap instanceof Bitmap)
        {
            Bitmap bitmap1 = (Bitmap)bitmap;
            if(viewRef == null || viewRef.get() == null)
                return;
            String viewTag = String.valueOf(viewRef.get().getTag(R.id.image_tag));
            if(tag == null || viewTag == null || tag.equals(viewTag))
                viewRef.get().setImageBitmap(bitmap1);
            else
                Logger.log("ImageLoaderUtil", "onResourceReady: setImageBitpam tag is not the same!");
        } else
            if(bitmap instanceof Drawable)
            {
                Drawable drawable = (Drawable)bitmap;
                if(viewRef == null || viewRef.get() == null)
                    return;
                // Reuses the parameter to hold the view's tag string for the comparison below.
                bitmap = String.valueOf(viewRef.get().getTag(R.id.image_tag));
                if(tag == null || bitmap == null || tag.equals(bitmap))
                    viewRef.get().setImageDrawable(drawable);
                else
                    Logger.log("ImageLoaderUtil", "onResourceReady: setImageDrawable tag is not the same!");
            }
    }

    final WeakReference<ImageView> viewRef;
    final String tag;

    ImageViewTarget(WeakReference<ImageView> viewRef,final String tag)
    {
        this.viewRef = viewRef;
        this.tag = tag;
    }
}
