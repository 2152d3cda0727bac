/*
 * A bulletin bar that inflates a layout holding a scrolling text line, a close button and an icon.
 * A tap anywhere on the bar is reported as onBulletinClick, and a tap on the close button as
 * onCloseClick, through one replaceable listener. Scrolling and the scroll-end callback are handed
 * straight to the inner ScrollTextView.
 */
package com.nordevan.pellaro.view.groupbulletin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordevan.pellaro.R;

public class GroupBulletinScrollView extends LinearLayout {

    //滚动的控件
    private ScrollTextView scrollTextView;

    private GroupBulletinScrollView.BulletinClickListener clickListener;
    //关闭按钮
    private ImageView closeButton;
    //默认的公告图标
    private ImageView labaIcon;

    public GroupBulletinScrollView(Context context) {
        this(context, null);
    }

    public GroupBulletinScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupBulletinScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initViews must run first because bindListeners puts a click handler on closeButton,
        // which is looked up there.
        initViews();
        bindListeners();
    }

    private void initViews() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns this view, so the lookups below search this
        // view's own children.
        View v = mInflater.inflate(R.layout.view_group_bulletin_scroll, this, true);
        scrollTextView = v.findViewById(R.id.id_scroll_tv_bulletin);
        closeButton = v.findViewById(R.id.id_iv_close_group_bulletin);
        labaIcon = v.findViewById(R.id.id_iv_group_bulletin_laba);
    }

    /**
     * description: 绑定监听事件
     */
    private void bindListeners() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be set or replaced after
                // construction; with none set, clicks are ignored.
                if(clickListener != null){
                    clickListener.onBulletinClick();
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null){
                    clickListener.onCloseClick();
                }
            }
        });
    }
    /**
     * 重新开始滚动
     */

    public void restartScroll() {
        if (scrollTextView != null) {
            scrollTextView.restartScroll();
        }
    }
    /**
     * 暂停滚动
     */
    public void stopScroll() {
        if (scrollTextView != null) {
            scrollTextView.pauseScroll();
        }
    }
    public void setScrollingText(String text){
        // The new text starts again from its left edge and begins moving after ScrollTextView's 2
        // s delay.
        scrollTextView.setScrollingText(text);
    }


    public void setmLaBaImage(int iconId) {
        labaIcon.setImageResource(iconId);
    }

    public void setmOnGroupBulletinItemClickListener(BulletinClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * A null listener stops end-of-scroll callbacks for this bar.
     */
    public void setmOnTextScrollToEndListener(ScrollTextView.TextScrollEndListener endListener){
        this.scrollTextView.setmOnTextScrollToEndListener(endListener);
    }

    /**
     * description: 关闭点击监听、公告点击事件
     */
    public interface BulletinClickListener{
        /**
         * description: 关闭点击
         */
        void onCloseClick();

        /**
         * description: 公告文本点击
         */
        void onBulletinClick();
    }
}
