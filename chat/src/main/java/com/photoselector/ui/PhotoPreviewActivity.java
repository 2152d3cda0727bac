/*
 * Shows a swipeable preview of local media. onCreate keeps only the LocalMedia items of the
 * "photos" extra. It builds a ViewPager whose adapter makes, for each page, either a video player
 * or an ImageView loaded by Glide from the original path. It opens at "position" when that is in
 * range. The page counter in the title bar is set at start and again on each page selection.
 */
package com.photoselector.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.view.smallvideo.AlbumVideoPlayerView;
import com.photoselector.model.LocalMedia;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：extras "photos"（LocalMedia 列表）与 "position"（先显示的一张），左右滑动翻看.
 */
public class PhotoPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private final List<LocalMedia> photos = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int position = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing or non-List extra leaves the list empty, and items that are not LocalMedia
            // are skipped.
            Serializable list = extras.getSerializable("photos");
            if (list instanceof List) {
                for (Object item : (List<Object>) list) {
                    if (item instanceof LocalMedia) {
                        photos.add((LocalMedia) item);
                    }
                }
            }
            position = extras.getInt("position", 0);
        }
        // A final copy is needed so the anonymous adapter can compare each index with the starting
        // page.
        final int start = position;
        ViewPager pager = new ViewPager(this);
        // An id is generated for the ViewPager because a view needs one to save and restore its
        // state.
        pager.setId(View.generateViewId());
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                LocalMedia media = photos.get(index);
                if (media.ofVideo()) {
                    AlbumVideoPlayerView player = new AlbumVideoPlayerView(PhotoPreviewActivity.this, media);
                    // Listeners are bound only for a video on the starting page; videos reached by
                    // swiping are created without them.
                    if (index == start) {
                        player.bindListeners();
                    }
                    container.addView(player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    return player;
                }
                ImageView image = new ImageView(PhotoPreviewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String path = media.getOriginalPath();
                // A null path leaves the page blank.
                if (path != null) {
                    Glide.with(PhotoPreviewActivity.this).load(new File(path)).into(image);
                }
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                // The page view is removed when the pager drops it, so only pages near the current
                // one stay in the container.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(this);
        // An out-of-range position is ignored and the pager stays on the first page.
        if (position >= 0 && position < photos.size()) {
            pager.setCurrentItem(position);
        }
        // Called directly so the counter appears even when no page change is reported, as with
        // position 0, which is already current.
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int index) {
        if (!photos.isEmpty()) {
            // The counter is one-based: index 2 of 5 pages shows "3/5". An empty list leaves the
            // title as it is.
            setMidText((index + 1) + "/" + photos.size());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
