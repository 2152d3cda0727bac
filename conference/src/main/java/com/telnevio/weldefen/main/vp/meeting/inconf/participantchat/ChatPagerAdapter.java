/*
 * Supplies a ViewPager with pages taken directly from a caller-owned fragment list.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 参会人员与聊天ViewPager适配器
 */
public class ChatPagerAdapter extends FragmentPagerAdapter {
    /**
     * Stored by reference, not copied, so fragments the caller adds before the pager reads its
     * count are seen.
     */
    private List<Fragment> fragments;

    public ChatPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A null or empty list yields null. Otherwise the position indexes the list directly, and
        // a position past the end throws IndexOutOfBoundsException.
        if (fragments != null && !fragments.isEmpty()) {
            return fragments.get(position);
        }

        return null;
    }

}
