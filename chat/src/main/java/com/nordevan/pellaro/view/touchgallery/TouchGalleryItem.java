/*
 * Defines the callbacks a gallery page can receive from its pager; every method has a default, so
 * a page overrides only what it uses and the rest do nothing or return false.
 */
package com.nordevan.pellaro.view.touchgallery;

/**
 * 图片/视频浏览页（ViewPager中的一页）与分页适配器之间的约定。各页只实现自己需要的回调.
 */
public interface TouchGalleryItem {

    /**
     * 是否锁定拖动（缩放中的图片不允许翻页）.
     */
    default boolean isDragLocked() {
        return false;
    }

    default boolean isSwipeLocked() {
        return false;
    }

    default boolean isDragEnabled() {
        // Enabled is just the negation of the lock, so a page blocks paging by overriding
        // isDragLocked alone; a page that overrides isDragEnabled itself no longer consults the
        // lock.
        return !isDragLocked();
    }

    default boolean isSwipeEnabled() {
        return !isSwipeLocked();
    }

    /**
     * 这一页是否成为当前页.
     */
    default void onSelectedChanged(boolean selected) {
    }

    /**
     * 翻页：上一页和当前页的位置.
     */
    default void onPageSelected(int lastPosition, int currentPosition) {
    }

    /**
     * 翻页：当前页的位置和这一页的位置.
     */
    default void onViewPagerSelectCurrentItem(int currentItem, int position) {
    }

    /**
     * 这一页被选为当前页.
     */
    default void onViewPageSelected() {
    }

    default void onVisibilityChanged(boolean visible) {
    }

    default void pauseGif() {
    }

    default void resumeGif() {
    }

    default void pauseMedia() {
    }

    default void onPlayCompleted() {
    }

    /**
     * 播放完成后是否自动翻到下一页.
     */
    default boolean onScrollToNext() {
        // The default false means that, after playback, the pager stays on this page unless the
        // page overrides this.
        return false;
    }

    default boolean updateTopOperateBar() {
        return false;
    }
}
