/*
 * DAO for the conference table. saveConference performs an upsert: it checks whether a row with
 * the entity's conf id exists, then updates or inserts. Each write method returns 1 after issuing
 * its write and 0 when the entity is null.
 */
package com.telnevio.weldefen.main.db.dao.conference;

import com.telnevio.weldefen.main.data.database.dao.domain.Conference;
import com.telnevio.weldefen.main.db.dao.api.ConferenceDao;
import com.telnevio.weldefen.main.db.dao.base.AbstractDao;

public class ConferenceDaoImpl extends AbstractDao implements ConferenceDao {

    public int insertConference(Conference entity) {
        if (checkParamsEmpty(entity)) {
            return 0;
        }
        // The row id the ORM returns is ignored, and success is reported as 1.
        insertRow(entity);
        return 1;
    }

    public boolean conferenceExists(String confId) {
        // A null or empty id reports no row, so saveConference falls through to an insert.
        if (checkParamsEmpty(confId)) {
            return false;
        }
        return existsInTable(Conference.class, confId);
    }

    public int saveConference(Conference entity) {
        if (checkParamsEmpty(entity)) {
            return 0;
        }

        if (conferenceExists(entity.getConfId())) {
            return updateConference(entity);
        } else {
            return insertConference(entity);
        }
    }

    public int updateConference(Conference entity) {
        if (checkParamsEmpty(entity)) {
            return 0;
        }
        updateRow(entity);
        return 1;
    }
}
