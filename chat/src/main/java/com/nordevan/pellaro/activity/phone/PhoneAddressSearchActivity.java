/*
 * Search page for the phone contact list, started from PhoneAddressActivity. It uses the same
 * PhoneContactAdapter and handles a tapped contact the same way: relation types 0, 1 and 3 send an
 * invitation by email or national number, type 2 opens the user's profile, and other types are
 * logged.
 */
package com.nordevan.pellaro.activity.phone;

import android.content.Context;

import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.adapter.PhoneContactAdapter;
import com.nordevan.pellaro.model.PhoneContact;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 通信录搜索页面
 */
public class PhoneAddressSearchActivity extends BasePhoneAddressSearchActivity {

    public static void start(Context context) {
        ActivityUtils.startActivity(context, PhoneAddressSearchActivity.class);
    }

    @Override
    protected void createAdapter() {
        adapter = new PhoneContactAdapter(this, listView);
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
        String description;
        // The target is the email when isEmail() is true, else the national number; both it and
        // the country code reach sendInvitation as strings, and selectedContact is set first.
        if(type == 0 || 1 == type || 3 == type) {
            String sb = contacts.getNationalNumber() + "";
            //是否是邮箱
            if (contacts.isEmail()) {
                description = contacts.getEmail();
            } else {
                description = sb;
            }
            selectedContact = contacts;
            sendInvitation(description, contacts.getCountryCode() + "");
        } else if (2 == type) {
            //查看用户详情
            PersonageInfoActi.start(this, relation.getCode(), null, null, true);
        } else {
            LogUtils.log(TAG, "holder.contentLayout click ");
        }
    }

}
