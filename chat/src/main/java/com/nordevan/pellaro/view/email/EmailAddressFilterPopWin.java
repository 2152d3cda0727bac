/*
 * A full-width white popup whose list is driven wholly by an EmailAddressFilterAdapter; the user
 * list, the filter values and the click listener all pass straight through to it, and the popup
 * holds no other state.
 */
package com.nordevan.pellaro.view.email;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.fragment.adapter.email.EmailAddressFilterAdapter;

import java.util.List;

/**
 * Suggestions under an address field of the mail being written.
 */
public class EmailAddressFilterPopWin extends PopupWindow {

    private final EmailAddressFilterAdapter adapter;

    public EmailAddressFilterPopWin(Context context) {
        super(context);
        ListView listView = new ListView(context);
        adapter = new EmailAddressFilterAdapter(context);
        listView.setAdapter(adapter);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Together with the background drawable, this lets a touch outside the popup dismiss it.
        setOutsideTouchable(true);
    }

    public void setOnItemClickListener(EmailAddressFilterAdapter.OnAddressItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setUsers(List<User> users) {
        adapter.setUsers(users);
    }

    /**
     * Both arguments reach the adapter unchanged, and the popup does no parsing of its own.
     */
    public void updateFilter(int emailAddressType, String parseString) {
        adapter.updateFilter(emailAddressType, parseString);
    }
}
