/*
 * Collects the image view, duration, interpolator and background for a PhotoViewer through chained
 * setters, then build creates the viewer. Each setter returns the same builder and may be called
 * in any order before build. build plays the fade-in only on a first creation, so a page restored
 * from saved state does not replay it.
 */
package com.pellaro.commonlib.image.viewer;

import android.animation.TimeInterpolator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Sets up the full-screen photo viewer of an image opened from a thumbnail.
 */
public class PhotoViewerBuilder {

    private final Intent intent;
    private ImageView imageView;
    /**
     * Fade duration in milliseconds unless setDuration changes it. It is used for both the open
     * and the close fades.
     */
    private long duration = 300;
    private TimeInterpolator interpolator;
    private View backgroundView;

    private PhotoViewerBuilder(Intent intent) {
        this.intent = intent;
    }

    public static PhotoViewerBuilder from(Intent intent) {
        return new PhotoViewerBuilder(intent);
    }

    public PhotoViewerBuilder setImageView(ImageView view) {
        imageView = view;
        return this;
    }

    public PhotoViewerBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public PhotoViewerBuilder setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public PhotoViewerBuilder setBackgroundView(View view) {
        backgroundView = view;
        return this;
    }

    /**
     * Call this from onCreate after the image view is set, because enter starts the fade at once.
     */
    public PhotoViewer build(Bundle savedInstanceState) {
        PhotoViewer viewer = new PhotoViewer(imageView, backgroundView, duration, interpolator);
        // A non-null bundle means the activity is being recreated, so the view appears without
        // fading in again.
        if (savedInstanceState == null) {
            viewer.enter();
        }
        return viewer;
    }
}
