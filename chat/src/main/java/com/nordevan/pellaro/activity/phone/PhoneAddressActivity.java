/*
 * Shows the phone contact list and turns a tap on a contact into an action chosen by its relation
 * type: types 0, 1 and 3 send an invitation through the inherited sendInvitation, type 2 opens the
 * user's profile, and any other type is only logged. The search button opens
 * PhoneAddressSearchActivity.
 */
package com.nordevan.pellaro.activity.phone;

import android.content.Context;

import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.adapter.PhoneContactAdapter;
import com.nordevan.pellaro.model.PhoneContact;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 通信录页面
 */
public class PhoneAddressActivity extends BasePhoneAddressActivity {

    public static void start(Context context) {
        ActivityUtils.startActivity(context, PhoneAddressActivity.class);
    }

    @Override
    protected void createAdapter() {
        adapter = new PhoneContactAdapter(this, listView);
    }

    @Override
    public void onContactClick(PhoneContact contacts) {
        //点击通讯录的，邀请功能!
        PhoneContact.Relation relation = contacts.getRelation();
        // A contact without a relation cannot be classified, so the tap is logged and ignored.
        if (relation == null) {
            LogUtils.log(TAG, "holder.contentLayout click relation is null");
            return;
        }
        int type = relation.getType();
        String description;
        // For example, a type 3 contact whose isEmail() is true is invited by its email address;
        // otherwise its national number, turned into a string, is sent along with its country
        // code, also as a string.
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

    @Override
    protected void onSearchClicked() {
        PhoneAddressSearchActivity.start(this);
    }
}
