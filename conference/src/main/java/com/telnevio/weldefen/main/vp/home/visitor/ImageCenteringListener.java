/*
 * Centers the welcome image vertically in the space above the bottom buttons once a layout pass
 * has measured the views, then stops listening.
 */
package com.telnevio.weldefen.main.vp.home.visitor;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.telnevio.core.utils.Logger;

class ImageCenteringListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final VisitorHomeFragment fragment;

    ImageCenteringListener(VisitorHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // 计算图片到顶部的距离，使其在可视区域内居中
        int imageHeight = fragment.welcomeImage.getMeasuredHeight();
        int pageHeight = fragment.pageRootLayout.getMeasuredHeight();

        int bottomButtonLayoutHeight = fragment.bottomButtonLayout.getMeasuredHeight();

        Logger.d(fragment.tag, "imageHeight=" + imageHeight + ",pageHeight=" + pageHeight + ",bottomButtonLayoutHeight=" + bottomButtonLayoutHeight);

        // Height left above the button bar; the image is centered in this band, not in the whole
        // page.
        int visibleTop = pageHeight - bottomButtonLayoutHeight;

        if (visibleTop > imageHeight) {
            // Half the spare space goes on top, e.g. page 1000, buttons 200 and image 400 give a
            // band of 800 and a margin of 200. Integer division drops an odd leftover pixel. When
            // the image is as tall as the band or taller, no margin is set.
            int margin = (visibleTop - imageHeight) / 2;
            // Built from a plain ViewGroup.LayoutParams, it copies only width and height.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    fragment.welcomeImage.getLayoutParams());
            lp.setMargins(0, margin, 0, 0);
            fragment.welcomeImage.setLayoutParams(lp);
        }

        // 只执行一次，移除监听器
        fragment.pageRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
