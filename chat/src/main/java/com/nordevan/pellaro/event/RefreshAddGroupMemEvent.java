/*
 * Carries a refresh flag plus optional keyword, company list, recent chats and members for the
 * member pickers. Only refresh is set by a constructor, and the other public fields are assigned
 * directly by whoever posts the event.
 */
package com.nordevan.pellaro.event;

import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;
import java.util.List;

/**
 * Asks the member pickers to reload their lists.
 */
public class RefreshAddGroupMemEvent {

    public boolean refresh;
    public String keyword;
    public List<DeptSelfPojo> companyList;
    public List<RecentMsg> list;
    public List<?> members;

    public RefreshAddGroupMemEvent() {
    }

    /**
     * Leaves keyword and all three lists null until they are set directly.
     */
    public RefreshAddGroupMemEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public String getKeyword() {
        return keyword;
    }

    public List<DeptSelfPojo> getCompanyList() {
        return companyList;
    }

    public List<RecentMsg> getList() {
        return list;
    }

    public List<?> getMembers() {
        return members;
    }

    /**
     * isNeedRefresh, isForward and isSelectable all return the same refresh flag.
     */
    public boolean isNeedRefresh() {
        return refresh;
    }

    public boolean isForward() {
        return refresh;
    }

    public boolean isSelectable() {
        return refresh;
    }

}
