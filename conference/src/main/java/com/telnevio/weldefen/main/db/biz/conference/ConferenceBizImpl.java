/*
 * Implements ConferenceBiz on the tb_conference table and converts ConferencePojo objects to
 * Conference entities and back. Whole-record writes go through ConferenceDaoImpl, which updates or
 * inserts by conference id. Reads and state changes are raw SQL run against the database that
 * BaseBiz resolves. Only the ten fields copied by toPojo and toEntity are stored or read, so other
 * pojo fields, such as the participant count, never reach the table.
 */
package com.telnevio.weldefen.main.db.biz.conference;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.data.database.dao.domain.Conference;
import com.telnevio.weldefen.main.db.DaoFactory;
import com.telnevio.weldefen.main.db.biz.api.ConferenceBiz;
import com.telnevio.weldefen.main.db.biz.base.BaseBiz;
import com.telnevio.weldefen.main.db.dao.base.AbstractDao;
import com.telnevio.weldefen.main.db.dao.conference.ConferenceDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConferenceBizImpl extends BaseBiz implements ConferenceBiz {

    @Override
    public int insert(ConferencePojo pojo) {
        ConferenceDaoImpl dao = DaoFactory.getDaoImpl(ConferenceDaoImpl.class);
        // A null pojo becomes a null entity, and saveConference then returns 0 without writing
        // anything.
        return dao.saveConference(toEntity(pojo));
    }

    @Override
    public List<ConferencePojo> getRecentConferences(long startTime, boolean inclusive, int limit) {
        // Example: startTime 5000, inclusive false and limit 10 give "conf_start_time<? order by
        // conf_start_time desc limit 0,?" with arguments "5000" and "10". That selects the ten
        // latest conferences that started before 5000.
        String sql = "select * from tb_conference where "
                + "conf_start_time" + (inclusive ? "<=" : "<") + "?"
                + " order by "
                + "conf_start_time"
                + " desc limit 0,?";
        List<Conference> list = getDatabase().query(Conference.class, sql, new String[]{""+startTime, ""+limit});
        // When there are no rows the method returns null, not an empty list, so callers must check
        // for null.
        if (!CollectionUtil.isListNotEmpty(list)) {
            return null;
        }
        // The query returns the newest rows first; reversing puts the page in ascending start-time
        // order, oldest first.
        Collections.reverse(list);

        List<ConferencePojo> ret = new ArrayList<>();
        for (Conference conference : list) {
            ret.add(toPojo(conference));
        }
        return ret;
    }

    @Override
    public void updateConfState(Map<String, Integer> infos) {
        Logger.debug(simpleName, "updateConfState");
        if (!CollectionUtil.isMapNotEmpty(infos)) {
            return;
        }
        // One update runs per map entry, with the key as conf_id and the value as the new
        // conf_state; an id with no matching row changes nothing.
        AbstractDao dao = DaoFactory.getDaoImpl(ConferenceDaoImpl.class);
        for (Map.Entry<String, Integer> entry : infos.entrySet()) {
            String sql = "update tb_conference"
                    + " set conf_state=?"
                    + " where conf_id=?";
            String[] args = {""+entry.getValue(), entry.getKey()};
            dao.execSql(sql, args);
        }
    }

    /**
     * Copies field by field; a null entity maps to null.
     */
    private ConferencePojo toPojo(Conference entity) {
        if (entity == null) {
            return null;
        }
        ConferencePojo pojo = new ConferencePojo();
        pojo.setConfId(entity.getConfId());
        pojo.setConfName(entity.getConfName());
        pojo.setConfInviteId(entity.getConfInviteId());
        pojo.setConfState(entity.getConfState());
        pojo.setConfCreateTime(entity.getConfCreateTime());
        pojo.setConfStartTime(entity.getConfStartTime());
        pojo.setConfSponsorCode(entity.getConfSponsorCode());
        pojo.setConfSponsorName(entity.getConfSponsorName());
        pojo.setConfHostCode(entity.getConfHostCode());
        pojo.setConfHostName(entity.getConfHostName());
        return pojo;
    }

    /**
     * The reverse of toPojo, over the same ten fields.
     */
    private Conference toEntity(ConferencePojo pojo) {
        if (pojo == null) {
            return null;
        }
        Conference conference = new Conference();

        conference.setConfId(pojo.getConfId());
        conference.setConfName(pojo.getConfName());
        conference.setConfInviteId(pojo.getConfInviteId());
        conference.setConfState(pojo.getConfState());
        conference.setConfCreateTime(pojo.getConfCreateTime());
        conference.setConfStartTime(pojo.getConfStartTime());
        conference.setConfSponsorCode(pojo.getConfSponsorCode());
        conference.setConfSponsorName(pojo.getConfSponsorName());
        conference.setConfHostCode(pojo.getConfHostCode());
        conference.setConfHostName(pojo.getConfHostName());

        return conference;
    }

}
