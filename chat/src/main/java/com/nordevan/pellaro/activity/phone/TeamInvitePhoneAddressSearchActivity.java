/*
 * Search page for team contact invitations, opened from TeamInvitePhoneAddressActivity with the
 * same "dept_id" extra; onCreate reads it into countryCode before calling the base onCreate.
 * Relation type 0 contacts go to the one-argument inviteContact, types 1 and 2 send their relation
 * code with the team id through invitePresenter, and other types are logged.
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
 * 团队搜索通信录
 */
public class TeamInvitePhoneAddressSearchActivity extends BasePhoneAddressSearchActivity {

    public static void start(Context context, String deptId) {
        Bundle bundle = new Bundle();
        bundle.putString("dept_id", deptId);
        ActivityUtils.startActivityWithBundle(context, TeamInvitePhoneAddressSearchActivity.class, bundle);
    }

    private void doInviteFromContact(String share_code) {
        LogUtils.log(TAG,"doInviteFromContact");
        // An empty or null relation code is logged and dropped before it reaches the presenter.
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
            // A missing key gives null from getString, so countryCode is null and
            // inviteFromContact later receives null as the team id.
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
        PhoneContact.Relation relation = contacts.getRelation();
        if (relation == null) {
            LogUtils.log(TAG, "holder.contentLayout click relation is null");
            return;
        }
        int type = relation.getType();
        if(type == 0) {
            // Only the contact is passed; this call uses the one-argument inviteContact from the
            // base class.
            inviteContact(contacts);
        } else if(1 == type || 2 == type) {
            doInviteFromContact(relation.getCode());
        } else {
            LogUtils.log(TAG, "holder.contentLayout click ");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //必须在加载UI之前调用
        readDeptId();
        super.onCreate(savedInstanceState);
    }

}
