// Stand-in for com.youth.banner.loader.ContainImageViewLoader (banner library, not served): a
// loader whose pages are ImageViews filling the page; subclasses show an item with displayImage.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ContainImageViewLoader implements ImageLoaderInterface<ImageView> {
    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
