/*
 * Hands pre-built grid views to a ViewPager, using each view itself as the key object for its
 * page.
 */
package com.nordevan.pellaro.view.functionmenuview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * The pages (grids) of the function menu.
 */
public class FunctionMenuPagerAdapter extends PagerAdapter {

    private final List<GridView> pages;

    public FunctionMenuPagerAdapter(Context context, List<GridView> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent, so a grid still attached elsewhere is detached before
        // it is added.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
