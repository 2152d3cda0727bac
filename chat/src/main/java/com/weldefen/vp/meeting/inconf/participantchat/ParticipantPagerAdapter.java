package com.weldefen.vp.meeting.inconf.participantchat;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The participants and chat tabs of a meeting.
 */
public class ParticipantPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public ParticipantPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
