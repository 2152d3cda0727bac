package com.telnevio.weldefen.main.db.dao.base;

/**
 * <p>DAO标志接口</p>
 */

public interface DaoMarker {
}
