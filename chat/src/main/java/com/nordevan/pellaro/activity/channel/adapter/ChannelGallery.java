package com.nordevan.pellaro.activity.channel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.pellaro.channel.entity.Discuss;
import com.nordevan.pellaro.smallvideo.ChannelVideoPlayerWithLoaderView;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.view.touchgallery.TouchGalleryItem;
import com.nordevan.pellaro.view.touchgallery.TouchView.ChannelUrlTouchImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a discussion's gallery: a zoomable picture or a video player a page.
 */
public class ChannelGallery extends PagerAdapter {

    /** What the gallery pages report; the gallery page implements it. */
    public interface ChannelGalleryListener {
        void onItemClick(Discuss.Media media);

        void onItemLongClick(Discuss.Media media);

        void onCloseClick(Discuss.Media media);

        /** A tap on a picture page. */
        default void onImageClick(Discuss.Media media) {
            onItemClick(media);
        }

        /** A long press on a picture page. */
        default void onShowOperations(Discuss.Media media) {
            onItemLongClick(media);
        }

        /** A long press on a video page. */
        default void onLongPress(Discuss.Media media) {
            onItemLongClick(media);
        }
    }

    private final Context context;
    private final List<Discuss.Media> mediaList = new ArrayList<>();
    private final List<View> pages = new ArrayList<>();
    private ChannelGalleryListener listener;
    private int startPosition;
    private int currentPosition = -1;
    private boolean sourceOut;

    public ChannelGallery(Context context, List<Discuss.Media> mediaList) {
        this.context = context;
        if (mediaList != null) {
            for (Discuss.Media media : mediaList) {
                if (media == null) {
                    continue;
                }
                if (media instanceof Discuss.Img || media instanceof Discuss.Mov) {
                    this.mediaList.add(media);
                } else {
                    String json = GsonHelper.getInstance().toJson(media);
                    this.mediaList.add(media.getType() == 2
                            ? GsonHelper.getInstance().fromJson(json, Discuss.Mov.class)
                            : GsonHelper.getInstance().fromJson(json, Discuss.Img.class));
                }
            }
        }
        for (int i = 0; i < this.mediaList.size(); i++) {
            pages.add(null);
        }
    }

    public void setListener(ChannelGalleryListener listener) {
        this.listener = listener;
    }

    /** The page shown first (its video plays by itself). */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setCurrentPosition(int position) {
        int last = currentPosition;
        currentPosition = position;
        for (int i = 0; i < pages.size(); i++) {
            View page = pages.get(i);
            if (page instanceof TouchGalleryItem) {
                TouchGalleryItem item = (TouchGalleryItem) page;
                item.onViewPagerSelectCurrentItem(position, i);
                if (i == position) {
                    item.onPageSelected(last, position);
                } else {
                    item.pauseMedia();
                }
            }
        }
    }

    /** Whether the page left through its close button (the gallery then closes without its animation). */
    public boolean isSourceOut() {
        return sourceOut;
    }

    public void release() {
        for (View page : pages) {
            if (page instanceof TouchGalleryItem) {
                ((TouchGalleryItem) page).pauseMedia();
            }
        }
        pages.clear();
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Discuss.Media media = mediaList.get(position);
        View page;
        ChannelGalleryListener pageListener = new ChannelGalleryListener() {
            @Override
            public void onItemClick(Discuss.Media m) {
                if (listener != null) {
                    listener.onImageClick(m);
                }
            }

            @Override
            public void onItemLongClick(Discuss.Media m) {
                if (listener != null) {
                    listener.onItemLongClick(m);
                }
            }

            @Override
            public void onCloseClick(Discuss.Media m) {
                sourceOut = true;
                if (listener != null) {
                    listener.onCloseClick(m);
                }
            }
        };
        if (media instanceof Discuss.Mov) {
            ChannelVideoPlayerWithLoaderView player = new ChannelVideoPlayerWithLoaderView(context);
            player.setmIsAutoPlay(position == startPosition);
            player.setData((Discuss.Mov) media);
            player.setGalleryViewListener(pageListener);
            page = player;
        } else {
            ChannelUrlTouchImageView image = new ChannelUrlTouchImageView(context, (Discuss.Img) media);
            image.setGalleryViewListener(pageListener);
            page = image;
        }
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        while (pages.size() <= position) {
            pages.add(null);
        }
        pages.set(position, page);
        if (page instanceof TouchGalleryItem) {
            ((TouchGalleryItem) page).onViewPagerSelectCurrentItem(currentPosition < 0 ? startPosition : currentPosition, position);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        if (page instanceof TouchGalleryItem) {
            ((TouchGalleryItem) page).pauseMedia();
        }
        container.removeView(page);
        if (position < pages.size() && pages.get(position) == page) {
            pages.set(position, null);
        }
    }
}
