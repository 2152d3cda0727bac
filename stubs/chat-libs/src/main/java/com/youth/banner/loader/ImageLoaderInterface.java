// Stand-in for com.youth.banner.loader.ImageLoaderInterface (banner library, not served): makes a
// page view and shows one item in it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
