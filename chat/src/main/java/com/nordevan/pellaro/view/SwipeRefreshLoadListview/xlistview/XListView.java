/*
 * Extends ListView with a pull-down refresh header and an automatic load-more footer, both plain
 * TextViews added in init. onTouchEvent tracks finger travel while the first row is at the top,
 * grows the header padding by half that travel, and starts a refresh on release past 60 dp.
 * onScroll fires a load-more once the end of the list is visible. The refreshing, loadingMore and
 * noMore flags keep requests from overlapping. The owner must call stopRefresh, stopLoadMore,
 * showNoMore or resetFooter when its work ends, or no further request is sent. The view is its own
 * scroll listener and forwards events to any listener set from outside.
 */
package com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.R;

/**
 * A ListView with pull-down refresh (a header that shows the last refresh time) and load-more at
 * the bottom (a footer that also tells "no more data" / "no data").
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Refresh / load-more requests. */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * This is the release distance past which a pull becomes a refresh. It is also the header
     * height held while refreshing.
     */
    private static final int PULL_THRESHOLD_DP = 60;

    private XListViewListener listener;
    private OnScrollListener outerScrollListener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    /**
     * -1 means no gesture is in progress, so the first move after it counts as zero travel.
     */
    private float lastY = -1;
    /**
     * Accumulated pull in pixels, equal to half the finger travel; it is never negative.
     */
    private float pulled;
    private TextView headerText;
    private TextView footerText;
    private LinearLayout header;
    private String refreshTime = "";
    private int timeLayoutVisibility = View.VISIBLE;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        // Registers with super, because this class's own setOnScrollListener only stores the
        // outside listener.
        super.setOnScrollListener(this);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setGravity(Gravity.CENTER);
        header.addView(headerText);
        header.setPadding(0, 0, 0, 0);
        headerText.setVisibility(View.GONE);
        // The header and footer stay in the list permanently and are only shown or hidden through
        // visibility and padding. This keeps the header and footer view counts at 1 each.
        addHeaderView(header, null, false);
        footerText = new TextView(context);
        footerText.setTextColor(Color.GRAY);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, dp(10), 0, dp(10));
        footerText.setVisibility(View.GONE);
        addFooterView(footerText, null, false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Disabling load-more also hides a "no more" or "no data" message that is currently
        // showing.
        if (!enable) {
            footerText.setVisibility(View.GONE);
        }
    }

    public void setRefreshTime(String time) {
        // Null is stored as an empty string, which showHeader treats as having no time line.
        refreshTime = time == null ? "" : time;
    }

    /** Shows (VISIBLE) or hides the refresh time line of the header. */
    public void setTimeLinearLayout(int visibility) {
        timeLayoutVisibility = visibility;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stores the listener instead of calling super, so this view stays the ListView's
        // real listener and forwards events from onScroll and onScrollStateChanged.
        outerScrollListener = l;
    }

    private void showHeader(String text, int height) {
        headerText.setVisibility(View.VISIBLE);
        String t = text;
        // Appends the time as a second line only when it is enabled through setTimeLinearLayout
        // and is not empty.
        if (timeLayoutVisibility == View.VISIBLE && !TextUtils.isEmpty(refreshTime)) {
            t = text + "\n" + refreshTime;
        }
        headerText.setText(t);
        // Splits the height into a third above and a third below. For example, 90 px of pull gives
        // 30 px of padding on each side.
        header.setPadding(0, Math.max(0, height / 3), 0, Math.max(0, height / 3));
    }

    private void hideHeader() {
        headerText.setVisibility(View.GONE);
        header.setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Travel since the previous event. A move with no recorded start (lastY of -1)
                // adds nothing.
                float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // A pull starts only when the first row is at the top and the finger moves down.
                // Once started, upward moves shrink it until it reaches 0.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || pulled > 0)) {
                    // Halved to add resistance, so dragging 200 px down adds 100 px.
                    pulled = Math.max(0, pulled + dy / 2);
                    showHeader(getContext().getString(R.string.xlistview_header_hint_loading), (int) pulled);
                }
                break;
            default:
                lastY = -1;
                // UP, CANCEL and any other action end the gesture. At density 2 the threshold is
                // 120 px, which takes more than 240 px of finger travel.
                if (pulled > dp(PULL_THRESHOLD_DP) && pullRefreshEnable && !refreshing) {
                    startRefresh();
                } else if (!refreshing) {
                    hideHeader();
                }
                pulled = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        // Clears noMore so load-more works again after reloading, while refreshing blocks
        // load-more until stopRefresh is called.
        refreshing = true;
        noMore = false;
        // The header is held at the threshold height until stopRefresh hides it.
        showHeader(getContext().getString(R.string.xlistview_header_hint_loading), dp(PULL_THRESHOLD_DP));
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        hideHeader();
    }

    public void stopLoadMore() {
        loadingMore = false;
        // A "no more" or "no data" message stays visible after loading stops.
        if (!noMore) {
            footerText.setVisibility(View.GONE);
        }
    }

    /** The list has everything: no more load-more requests until the next refresh. */
    public void showNoMore() {
        noMore = true;
        loadingMore = false;
        footerText.setText(R.string.xlistview_footer_no_more);
        footerText.setVisibility(View.VISIBLE);
    }

    public void showNoMoreData() {
        showNoMore();
    }

    public void showNoData() {
        // Sets noMore so onScroll stops requesting pages. loadingMore is left as it is.
        noMore = true;
        footerText.setText(R.string.xlistview_footer_no_data);
        footerText.setVisibility(View.VISIBLE);
    }

    public void hideNoData() {
        noMore = false;
        footerText.setVisibility(View.GONE);
    }

    public void resetFooter() {
        // Clears both flags, so the next time the end is reached a load-more is sent again.
        noMore = false;
        loadingMore = false;
        footerText.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The end counts as reached once the last row, footer included, is visible. For example, a
        // first row of 8 plus 5 visible rows reaches a total of 13.
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        // Subtracts the header and footer, so a list holding only those two never triggers
        // load-more.
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (atEnd && dataCount > 0 && pullLoadEnable && !loadingMore && !refreshing && !noMore && listener != null) {
            // Set before the callback, so the scroll events that follow do not send a second
            // request.
            loadingMore = true;
            footerText.setText(R.string.xlistview_header_hint_loading);
            footerText.setVisibility(View.VISIBLE);
            listener.onLoadMore();
        }
    }
}
