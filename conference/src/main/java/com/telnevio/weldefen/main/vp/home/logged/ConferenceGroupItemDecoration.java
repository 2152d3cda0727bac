/*
 * Supplies the sticky header title for each date group of the conference list, using the group's
 * formatted date string.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.grouprecyclerview.StickyHeaderDecoration;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferenceGroup;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;

import java.util.List;

/**
 * 针对会议列表的分组显示装饰器
 */
public class ConferenceGroupItemDecoration extends StickyHeaderDecoration<ConferenceGroup, List<ConferencePojo>> {

    @Override
    public String getGroupTitle(ConferenceGroup conferenceGroup) {
        // A null group is logged at debug level and gets an empty title rather than throwing.
        if (conferenceGroup == null) {
            Logger.debug("ConferenceGroupItemDecoration", "ConferenceGroupItemDecoration conferenceGroup is null>error!");
            return "";
        }

        return conferenceGroup.getDateFormatStr();
    }
}
