/*
 * Declares the conference operations callers get through BizFactory: saving one conference, paging
 * recent ones by start time, and bulk state updates.
 */
package com.telnevio.weldefen.main.db.biz.api;

import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;

import java.util.List;
import java.util.Map;

public interface ConferenceBiz {

    int insert(ConferencePojo pojo);

    List<ConferencePojo> getRecentConferences(long startTime, boolean inclusive, int count);

    void updateConfState(Map<String, Integer> infos);

}
