/*
 * A marker interface with no methods, implemented by ConferenceDaoImpl.
 */
package com.telnevio.weldefen.main.db.dao.api;

public interface ConferenceDao {
}
