/*
 * Feeds a ViewPager one page per fragment from its own copy of the list given to setFragments.
 * Because getItemPosition returns POSITION_NONE, the pager drops and rebuilds every page each time
 * it is notified of a change.
 */
package com.nordevan.pellaro.fragment.adapter.emotion;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板的分页适配器，每个表情包一页.
 */
public class EmotionPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public EmotionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A null list clears the pages.
     */
    public void setFragments(List<Fragment> list) {
        // The caller's list is copied, so later edits to it don't reach the pager; this method
        // does not notify the pager itself.
        fragments.clear();
        if (list != null) {
            fragments.addAll(list);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
