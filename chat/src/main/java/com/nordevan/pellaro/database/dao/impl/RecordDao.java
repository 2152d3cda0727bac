package com.nordevan.pellaro.database.dao.impl;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.MsgRecord;

/**
 * The message records (tb_msg_record: id and time of each received message, used to drop repeats).
 */
public class RecordDao {

    public boolean exists(String msgIdAppTime) {
        return DatabaseManager.queryById(MsgRecord.class, msgIdAppTime) != null;
    }

    public void save(MsgRecord record) {
        DatabaseManager.insertOrReplace(record);
    }

    public void deleteAll() {
        DatabaseManager.deleteAll(MsgRecord.class);
    }
}
