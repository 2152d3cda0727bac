/*
 * Rotates a list of bulletin texts through two animated GroupBulletinScrollView children made by a
 * ViewSwitcher factory. setData stores the texts and shows the first one at once; when a bar's
 * text has finished scrolling, its end listener either schedules the next text after 2 s (several
 * bulletins) or restarts the same bar (one bulletin). flipToNext writes the text at currentIndex
 * into a view and then advances the index, wrapping to 0. stopFlipping clears the data and
 * detaches the end listeners, and setData attaches them again, so the two must be used in that
 * order to resume.
 */
package com.nordevan.pellaro.view.groupbulletin;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupBulletinViewSwitcher extends ViewSwitcher {
    private int currentIndex = 0;
    /**
     * Runs flipRunnable on the thread that created the view, so flips and view changes stay on
     * that thread.
     */
    private Handler handler = new Handler();
    //文字是否滚动
    private boolean isFlipping = false;

    private List<String> bulletins = new ArrayList<>();
    /**
     * Every view the factory makes is kept here, so stopFlipping and setData can reach both
     * children.
     */
    private List<GroupBulletinScrollView> scrollViews = new ArrayList<>();

    private GroupBulletinScrollView.BulletinClickListener itemClickListener;
    // The factory views' end listener; setData sets it again where stopFlipping took it off.
    private ScrollTextView.TextScrollEndListener scrollEndListener;
    //公告前的小喇叭图标资源
    private int labaResId ;

    public GroupBulletinViewSwitcher(Context context) {
        this(context, null);
    }

    public GroupBulletinViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSwitcher();
    }

    /**
     * 显示下一个公告文案
     */
    private void showNextText(String text, int labaResId) {
        GroupBulletinScrollView next = (GroupBulletinScrollView) getNextView();
        next.setScrollingText(text);
        next.setmLaBaImage(labaResId);
        showNext();
    }

    /**
     * The delayed step always uses the animated path, writing into the hidden view and switching
     * to it.
     */
    private Runnable flipRunnable =new Runnable() {
        @Override
        public void run() {
            flipToNext(false);
        }
    };

    /**
     * @param immediately true 立即显示当前元素
     *                    第一次显示是immediate
     */
    private void flipToNext(boolean immediately) {
        //当有公告显示的时候才能滚动
        if(!isFlipping){
            return;
        }
        if (immediately) {
            setCurrentLabaRes(labaResId);
            setCurrentViewText(bulletins.get(currentIndex));
        } else {
            showNextText(bulletins.get(currentIndex), labaResId);
        }
        // With 3 bulletins: setData shows index 0 and moves to 1; the next flips show 1 and then
        // 2, and the index wraps back to 0.
        currentIndex = currentIndex >= bulletins.size() - 1 ? 0 : currentIndex + 1;
    }
    private void initSwitcher() {
        setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.in_from_bottom));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.out_to_top));
        // 设置ViewSwitcher的view工厂：用于创建要切换的元素
        setFactory(new GroupAnnouncementViewFactory());
    }

    /**
     * description: 内部类，View工厂，用于创建ViewSwitcher内部显示的View
     */
    private class GroupAnnouncementViewFactory implements ViewSwitcher.ViewFactory{

        @Override
        public View makeView() {
            GroupBulletinScrollView v = new GroupBulletinScrollView(getContext());
            //刷新这个公告的小喇叭
            if(labaResId != 0){
                v.setmLaBaImage(labaResId);
            }
            // Each makeView call replaces the field with a fresh listener. The instances read only
            // switcher fields, so any one of them behaves the same on every view.
            v.setmOnTextScrollToEndListener(scrollEndListener = new ScrollTextView.TextScrollEndListener() {
                @Override
                public void onTextScrollToEnd() {
                    //如果公告文字停止滚动，则不再进行后续的滚动操作
                    if(!isFlipping){
                        LogUtils.debug("GroupBulletinViewSwitcher", "onTextScrollToEnd:isFlipping is false!");
                        return;
                    }
                    if(!ListUtils.isNotEmpty(bulletins)){
                        return;
                    }
                    int size = bulletins.size();
                    if (size > 1) {
                        // The wait before the next bulletin starts after the current text has
                        // finished scrolling.
                        startFlipping(2000, false);
                    } else if (size == 1) {
                        restartCurrentView();
                    }
                }
            });
            v.setmOnGroupBulletinItemClickListener(new GroupBulletinScrollView.BulletinClickListener() {
                @Override
                public void onCloseClick() {
                    if(itemClickListener != null){
                        itemClickListener.onCloseClick();
                    }
                }

                @Override
                public void onBulletinClick() {
                    if(itemClickListener != null){
                        itemClickListener.onBulletinClick();
                    }
                }
            });
            // Makes the whole bar react to taps, so they reach its click listener.
            v.setClickable(true);
            scrollViews.add(v);
            return v;
        }
    }

    private void restartCurrentView(){
        GroupBulletinScrollView view = ((GroupBulletinScrollView) getCurrentView());
        if(view != null){
            view.restartScroll();
        }else{
            LogUtils.error("GroupBulletinViewSwitcher", "reStartCurrentView:current view is null>error!");
        }
    }

    private void setCurrentLabaRes(int labaId){
        GroupBulletinScrollView view = ((GroupBulletinScrollView) getCurrentView());
        if(view != null){
            view.setmLaBaImage(labaId);
        }
    }

    private void setCurrentViewText(String text){
        GroupBulletinScrollView view = (GroupBulletinScrollView) getCurrentView();
        view.setScrollingText(text);
    }
    /**
     * description: 停止翻转
     */
    public void stopFlipping(){
        // The flag and the pending flip are cleared only when bulletins exist. The listeners are
        // detached and every bar paused in either case.
        if(bulletins != null && bulletins.size() >0) {
            isFlipping = false;
            handler.removeCallbacks(flipRunnable);
            bulletins.clear();
        }
        if(scrollViews != null && scrollViews.size() >0){
            for (GroupBulletinScrollView scrollView:scrollViews){
                scrollView.setmOnTextScrollToEndListener(null);
                scrollView.stopScroll();
            }
        }
    }

    /**
     * description: 开始翻转轮播：一个不走轮播，两个及以上轮播
     * @param duration 延迟时间
     * @param immediate 是否立即执行
     */
    public void startFlipping(long duration, boolean immediate) {
        if(bulletins.size() > 1){
            handler.removeCallbacks(flipRunnable);
            isFlipping = true;
            if (immediate) {
                flipToNext(true);
            } else {
                handler.postDelayed(flipRunnable, duration);
            }
        }else if(bulletins.size() == 1){
            // A single bulletin is never animated: its text goes into the current view, and the
            // end listener then restarts that same view.
            isFlipping = true;
            setCurrentViewText(bulletins.get(0));
            setCurrentLabaRes(labaResId);
            currentIndex = 0;
        }
    }

    public GroupBulletinScrollView.BulletinClickListener getmOnGroupBulletinItemClickListener() {
        return itemClickListener;
    }

    public boolean isFlipping() {
        return isFlipping;
    }

    /**
     * 设置数据
     */
    public void setData(List<String> data) {
        bulletins.clear();
        bulletins.addAll(data);
        // Cancels a flip still pending from the previous data before starting over at index 0.
        handler.removeCallbacks(flipRunnable);
        for (GroupBulletinScrollView scrollView : scrollViews) {
            scrollView.setmOnTextScrollToEndListener(scrollEndListener);
        }
        currentIndex = 0;
        // With several bulletins the immediate path ignores the 10 ms delay and fills the current
        // view at once; an empty list shows nothing and leaves isFlipping as it was.
        startFlipping(10, true);
    }

    public void setmOnGroupBulletinItemClickListener(GroupBulletinScrollView.BulletinClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setLabaRes(int logoRes){
        labaResId = logoRes;
        // Stored so that later flips and newly made views use the icon; the view on screen is
        // updated now.
        setCurrentLabaRes(labaResId);
    }


}
