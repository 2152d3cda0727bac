/*
 * Pager adapter that builds one page per chat message: a video player view for TYPE_MOV bodies,
 * and a zoomable URL image view for anything else. Live pages are kept in a SparseArray by
 * position so selection, scroll state and pausing can be pushed to them. Pages that implement
 * TouchGalleryItem receive selection, visibility, GIF and media calls, and video pages are also
 * paused directly. The host must forward ViewPager's onPageSelected and onPageScrollStateChanged
 * calls, and call onPause and release from its lifecycle. Until the first onPageSelected,
 * startIndex is treated as the current position.
 */
package com.nordevan.pellaro.view.Viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.smallvideo.VideoPlayerWithLoaderView;
import com.nordevan.pellaro.view.touchgallery.TouchGalleryItem;
import com.nordevan.pellaro.view.touchgallery.TouchView.UrlTouchImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天图片/小视频浏览的分页适配器：图片页用UrlTouchImageView，视频页用VideoPlayerWithLoaderView.
 */
public class ViewPagerGallery extends PagerAdapter {

    private final Context context;
    private final List<ChatMsg> chatMsgList;
    /**
     * Pages currently attached to the container, keyed by adapter position. Entries are added in
     * instantiateItem and removed in destroyItem.
     */
    private final SparseArray<View> pages = new SparseArray<>();
    private GalleryViewListener galleryViewListener;
    private int startIndex = 0;
    /**
     * Stays -1 until the first onPageSelected, and every reader falls back to startIndex while it
     * is -1.
     */
    private int currentPosition = -1;

    /**
     * 浏览页的操作回调.
     */
    public interface GalleryViewListener {
        default void onImageClick(ChatMsg chatMsg) {
        }

        default void onImageLongClick(ChatMsg chatMsg) {
        }

        default void onCloseClick(ChatMsg chatMsg) {
        }

        default void onItemClick(ChatMsg chatMsg) {
            onImageClick(chatMsg);
        }

        default void onLongPress(ChatMsg chatMsg) {
            onImageLongClick(chatMsg);
        }

        default void onMoreClick(ChatMsg chatMsg) {
            onImageLongClick(chatMsg);
        }
    }

    public ViewPagerGallery(Context context, List<ChatMsg> chatMsgList) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0. A non-null list is kept by
        // reference, not copied.
        this.chatMsgList = chatMsgList == null ? new ArrayList<ChatMsg>() : chatMsgList;
    }

    public void setGalleryViewListener(GalleryViewListener listener) {
        this.galleryViewListener = listener;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    public int getCount() {
        return chatMsgList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChatMsg chatMsg = chatMsgList.get(position);
        View page;
        // A message with no body is shown as an image page.
        if (chatMsg.getBody() != null && ChatMsg.TYPE_MOV.equals(chatMsg.getBody().getType())) {
            VideoPlayerWithLoaderView videoView = new VideoPlayerWithLoaderView(context);
            videoView.setData(chatMsg);
            videoView.setGalleryViewListener(galleryViewListener);
            page = videoView;
        } else {
            UrlTouchImageView imageView = new UrlTouchImageView(context, chatMsg);
            imageView.setGalleryViewListener(galleryViewListener);
            page = imageView;
        }
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registered here so onPageSelected, onPageScrollStateChanged and onPause can reach the
        // page later.
        pages.put(position, page);
        // The first page shown is the one the gallery was opened on.
        int current = currentPosition == -1 ? startIndex : currentPosition;
        if (page instanceof TouchGalleryItem) {
            TouchGalleryItem item = (TouchGalleryItem) page;
            // Every new page learns both the current position and its own, so neighbouring pages
            // know they are not selected.
            item.onViewPagerSelectCurrentItem(current, position);
            // The selection callbacks are sent at creation to the page at the current position.
            // For example, when opened at startIndex 3, page 3 gets them as it is built, and pages
            // 2 and 4 do not.
            if (position == current) {
                item.onPageSelected(current, position);
                item.onSelectedChanged(true);
                item.onViewPageSelected();
            }
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        // The page is marked hidden and its media paused before it leaves the container.
        if (page instanceof TouchGalleryItem) {
            ((TouchGalleryItem) page).onVisibilityChanged(false);
            ((TouchGalleryItem) page).pauseMedia();
        }
        if (page instanceof VideoPlayerWithLoaderView) {
            ((VideoPlayerWithLoaderView) page).pauseVideo();
        }
        container.removeView(page);
        // Dropping the entry makes later broadcasts skip the removed page.
        pages.remove(position);
    }

    public void onPageSelected(int position) {
        // last is the previously current position, which the newly selected page receives through
        // onPageSelected.
        int last = currentPosition == -1 ? startIndex : currentPosition;
        currentPosition = position;
        for (int i = 0; i < pages.size(); i++) {
            int pagePosition = pages.keyAt(i);
            View page = pages.valueAt(i);
            if (!(page instanceof TouchGalleryItem)) {
                continue;
            }
            TouchGalleryItem item = (TouchGalleryItem) page;
            // Every live page is updated, and only the one at position is marked selected and
            // visible.
            boolean selected = pagePosition == position;
            item.onViewPagerSelectCurrentItem(position, pagePosition);
            item.onSelectedChanged(selected);
            item.onVisibilityChanged(selected);
            if (selected) {
                item.onPageSelected(last, position);
                item.onViewPageSelected();
                item.resumeGif();
            } else {
                // Unselected pages stop their GIFs, media and video, so only the page on screen
                // keeps playing.
                item.pauseGif();
                item.pauseMedia();
                if (page instanceof VideoPlayerWithLoaderView) {
                    ((VideoPlayerWithLoaderView) page).pauseVideo();
                }
            }
        }
    }

    /**
     * 拖动时暂停动图，停下后恢复当前页的动图.
     */
    public void onPageScrollStateChanged(int state) {
        // Looks up the current page; if it is not live or is not a TouchGalleryItem, nothing
        // happens.
        View current = pages.get(currentPosition == -1 ? startIndex : currentPosition);
        if (!(current instanceof TouchGalleryItem)) {
            return;
        }
        // SETTLING is ignored, and GIFs resume only once the pager is idle again.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            ((TouchGalleryItem) current).pauseGif();
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            ((TouchGalleryItem) current).resumeGif();
        }
    }

    public void onPause() {
        for (int i = 0; i < pages.size(); i++) {
            View page = pages.valueAt(i);
            if (page instanceof TouchGalleryItem) {
                ((TouchGalleryItem) page).pauseGif();
                ((TouchGalleryItem) page).pauseMedia();
            }
            if (page instanceof VideoPlayerWithLoaderView) {
                ((VideoPlayerWithLoaderView) page).pauseVideo();
            }
        }
    }

    /**
     * 当前页是视频或者没有内容时直接关闭（不做缩小退出动画）.
     */
    public boolean shouldFinishDirectly() {
        int position = currentPosition == -1 ? startIndex : currentPosition;
        // An out-of-range position, including any position in an empty list, closes directly.
        if (position < 0 || position >= chatMsgList.size()) {
            return true;
        }
        ChatMsg chatMsg = chatMsgList.get(position);
        // A video or a message with no body closes directly, and an image page returns false.
        return chatMsg.getBody() == null || ChatMsg.TYPE_MOV.equals(chatMsg.getBody().getType());
    }

    public void release() {
        onPause();
        // Only empties the map after pausing every page; the views themselves are not removed from
        // the container here.
        pages.clear();
        galleryViewListener = null;
    }
}
