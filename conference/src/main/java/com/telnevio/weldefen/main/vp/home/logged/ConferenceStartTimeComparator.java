/*
 * Orders conferences by start time, earliest first. It compares the long values directly, so large
 * gaps never overflow the way a subtraction could. Equal times give 0, and a stable sort keeps
 * their earlier order.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;

import java.util.Comparator;

/**
 * 用于会议开始时间排序的比较器
 */
class ConferenceStartTimeComparator implements Comparator<ConferencePojo> {

    final ConferenceListPresenter presenter;

    ConferenceStartTimeComparator(ConferenceListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int compare(ConferencePojo lhs, ConferencePojo rhs) {
        long lTime = lhs.getConfStartTime();
        long rTime = rhs.getConfStartTime();
        if (lTime > rTime) { // 按开始时间升序
            return 1;
        } else if (lTime < rTime) {
            return -1;
        }

        return 0;
    }
}
