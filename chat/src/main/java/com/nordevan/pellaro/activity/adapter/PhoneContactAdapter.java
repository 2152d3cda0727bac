package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.widget.ListView;

/**
 * The phone book of the add-contacts screens (invite, add as friend, open the profile).
 */
public class PhoneContactAdapter extends BasePhoneContactAdapter {

    public PhoneContactAdapter(Context context, ListView listView) {
        super(context, listView);
    }
}
