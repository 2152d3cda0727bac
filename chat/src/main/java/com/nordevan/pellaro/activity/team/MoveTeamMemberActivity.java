/*
 * Opens the team member list in move mode. The entry point stores the target department id and
 * name in DeptIdHolder and passes the current department as a serializable extra. The page closes
 * on EBMoveTeamMemberFinished.
 */
package com.nordevan.pellaro.activity.team;

import android.content.Context;
import android.os.Bundle;

import com.nordevan.pellaro.cache.DeptIdHolder;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.event.EBMoveTeamMemberFinished;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;

public class MoveTeamMemberActivity extends BaseTeamMemberListActivity {


    /**
     * 入口
     *
     * @param context
     * @param deptInfo 当前部门
     */
    public static void gotoMoveTeamMember(Context context, DeptSelfPojo deptInfo, String deptId, String name) {
        Bundle bundle = new Bundle();
        // DeptIdHolder is set before the page starts, so the values are in place when it
        // initialises.
        DeptIdHolder.setDeptId(deptId);
        DeptIdHolder.setDeptName(name);
        bundle.putSerializable("parent_deep_info", deptInfo);
        ActivityUtils.startActivity(context, MoveTeamMemberActivity.class, bundle);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void initData() {
        // Set before delegating, so the inherited setup runs with MODE_MOVE.
        currentMode = MODE_MOVE;
        super.initData();
    }


    public void onEventMainThread(EBMoveTeamMemberFinished event) {
        LogUtils.debug(TAG, "onEventMainThread-->EBMoveTeamMemberFinished");
        finish();
    }
}
