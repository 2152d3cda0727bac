/*
 * A paged grid: setUserList splits the item list into pages of five and builds one five-column
 * GridView per page. Each GridView is backed by a GridAdapter that gets the whole list and its
 * page index, and the pages are shown in the ViewPager taken from the inflated layout. The pager
 * adapter shares the gridViews list, so rebuilding that list and notifying the adapter refreshes
 * every page. A page-change listener tracks currentPage so a later refresh can return to the same
 * page.
 */
package com.nordevan.pellaro.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.GridAdapter;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可分页的简易网格
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewPagerGridView extends LinearLayout {

    private Context context;
    private AvoidViewPager viewPager;
    private List<Object> items;
    private List<GridView> gridViews;
    private GridPagerAdapter adapter;
    private int currentPage;
    private int pageCount;

    public ViewPagerGridView(Context context) {
        this(context, null);
    }

    public ViewPagerGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void createGridPages() {
        if (items == null) {
            return;
        }
        // Ceiling division by five: 12 items give 2 full pages plus 1 for the remainder, so 3
        // pages; an empty list gives 0.
        pageCount = items.size() / 5;
        if (items.size() % 5 != 0) {
            pageCount++;
        }

        if (gridViews == null)
            gridViews = new ArrayList<GridView>();
        // The list is cleared and refilled in place rather than replaced, because GridPagerAdapter
        // holds this same reference.
        gridViews.clear();
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = new GridView(context);
            gridView.setGravity(Gravity.CENTER);
            gridView.setNumColumns(5);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setHorizontalSpacing(6);
            gridView.setVerticalSpacing(12);
            gridView.setAdapter(new GridAdapter(context, items, i));
            gridViews.add(gridView);
        }
    }

    private void init(Context context) {
        this.context = context;
        View lo = LayoutInflater.from(context).inflate(R.layout.viewpager_group_mem_select, null);
        viewPager = lo.findViewById(R.id.viewpager);
        this.addView(lo);
    }


    /**
     * Synchronized on this view. The adapter is created once, on the first call that yields at
     * least one page; later calls only notify it.
     */
    public synchronized void setUserList(List<Object> items, boolean toLast) {
        this.items = items;
        createGridPages();
        if (adapter == null && gridViews.size() > 0) {
            adapter = new GridPagerAdapter(context, gridViews);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new PageChangeListener());
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (toLast) {
            viewPager.setCurrentItem(this.pageCount - 1);
        } else {
            // Clamps the remembered page into range; e.g. after the list shrinks from 3 pages to
            // 2, a currentPage of 2 becomes 1, and with 0 pages it becomes -1.
            if (currentPage < 0)
                currentPage = 0;
            if (currentPage > (this.pageCount - 1))
                currentPage = this.pageCount - 1;
            viewPager.setCurrentItem(currentPage);
        }
    }

    /**
     * viewpager滑动监听器
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Kept so that setUserList with toLast false can reselect this page after rebuilding.
            currentPage = position;
            LogUtils.debug("ViewPagerGridView", "当前在第" + currentPage + "页");
        }
    }

    public class GridPagerAdapter extends PagerAdapter {
        private List<GridView> views;

        public GridPagerAdapter(Context context, List<GridView> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((android.view.View) object);
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and re-instantiate every page on
            // notifyDataSetChanged, which is needed because each refresh builds new GridView
            // objects.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            LogUtils.debug("ViewPagerGridView", "instantiateItem");
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the GridView itself, so an identity comparison is enough.
            return view == (object);
        }
    }
}
