package com.nordevan.pellaro.database.biz.impl;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.impl.GroupDao;

import java.util.List;

/**
 * Group records as the screens use them: save a created group, update one after a change, look one up.
 */
public class GroupBiz {

    private GroupDao dao() {
        return DatabaseManager.getDao(GroupDao.class);
    }

    public void save(Group group) {
        dao().insertOrReplace(group);
    }

    public void update(Group group) {
        dao().insertOrReplace(group);
    }

    public Group getGroupById(String groupId) {
        return dao().findByCode(groupId);
    }

    public List<Group> getAll() {
        return dao().queryAll();
    }

    public void delete(String groupId) {
        dao().delete(groupId);
    }
}
