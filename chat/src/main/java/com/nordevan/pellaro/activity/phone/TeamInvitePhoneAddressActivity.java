/*
 * Team version of the contact list. The team id arrives in the "dept_id" extra and is read into
 * the inherited countryCode field before the base onCreate runs. It is then passed on to every
 * invitation and to the search page. Tapping a relation type 0 contact calls inviteContact with
 * that id, types 1 and 2 send the relation code through invitePresenter.inviteFromContact, and
 * other types are only logged.
 */
package com.nordevan.pellaro.activity.phone;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nordevan.pellaro.activity.adapter.InviteContactAdapter;
import com.nordevan.pellaro.model.PhoneContact;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 团队的通信录邀请
 */
public class TeamInvitePhoneAddressActivity extends BasePhoneAddressActivity {

    /**
     * 打开通信录界面
     * @param context 上下文
     * @param deptId 团队id
     */
    public static void start(Context context, String deptId) {
        Bundle bundle = new Bundle();
        bundle.putString("dept_id", deptId);
        ActivityUtils.startActivityWithBundle(context, TeamInvitePhoneAddressActivity.class, bundle);
    }

    private void doInviteFromContact(String share_code) {
        LogUtils.log(TAG, "doInviteFromContact");
        // A null or empty code stops here, so the presenter is never called without one.
        if(TextUtils.isEmpty(share_code)) {
            LogUtils.log(TAG,"doInviteFromContact code is null");
            return;
        }
        invitePresenter.inviteFromContact(this,countryCode,share_code);
    }

    /**
     * 从 Intent 中读取团队id
     */
    private void readDeptId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getString yields null when the key is absent, so a start without an id leaves
            // countryCode null.
            countryCode = bundle.getString("dept_id");
        } else {
            LogUtils.log(TAG,"getBundle->bundle = null");
        }
    }

    @Override
    protected void createAdapter() {
        adapter = new InviteContactAdapter(this, listView);
    }

    @Override
    public void onContactClick(PhoneContact contacts) {
        //点击通讯录的，邀请功能!
        PhoneContact.Relation relation = contacts.getRelation();
        if (relation == null) {
            LogUtils.log(TAG, "holder.contentLayout click relation is null");
            return;
        }
        int type = relation.getType();
        // Type 0 goes through the base inviteContact with the team id, while types 1 and 2 need
        // the relation code instead.
        if(type == 0) {
            inviteContact(contacts,countryCode);
        } else if(1 == type || 2 == type) {
            doInviteFromContact(relation.getCode());
        } else {
            LogUtils.log(TAG, "holder.contentLayout click ");
        }
    }

    @Override
    protected void onSearchClicked() {
        //跳搜索页
        TeamInvitePhoneAddressSearchActivity.start(this,countryCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //必须在加载UI之前调用
        readDeptId();
        super.onCreate(savedInstanceState);
    }

}
