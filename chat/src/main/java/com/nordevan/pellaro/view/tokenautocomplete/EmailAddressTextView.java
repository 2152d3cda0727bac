/*
 * Backs the recipient field with User tokens. The token library calls getViewForObject to draw
 * each chip and defaultObject to turn typed text into a User, and the add and set helpers feed
 * Users in while skipping nulls.
 */
package com.nordevan.pellaro.view.tokenautocomplete;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.database.dao.domain.User;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.List;

/**
 * An address field of the mail being written: each recipient is a token (a contact, or an
 * address typed in).
 */
public class EmailAddressTextView extends TokenCompleteTextView<User> {

    public EmailAddressTextView(Context context) {
        super(context);
    }

    public EmailAddressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(User user) {
        TextView view = new TextView(getContext());
        // A 4 dp padding is converted to pixels; it sets the chip padding, and three times it
        // gives the corner radius. The chip shows the user name, else the email, else nothing. The
        // text turns red when the email is missing or fails Patterns.EMAIL_ADDRESS, so a nameless
        // user with "bob@" shows "bob@" in red.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        view.setPadding(pad * 2, pad, pad * 2, pad);
        String name = user.getUsername();
        view.setText(!TextUtils.isEmpty(name) ? name : (user.getEmail() == null ? "" : user.getEmail()));
        boolean legal = !TextUtils.isEmpty(user.getEmail()) && Patterns.EMAIL_ADDRESS.matcher(user.getEmail()).matches();
        view.setTextColor(legal ? Color.BLACK : Color.RED);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(pad * 3);
        background.setColor(0xFFE8EEF5);
        view.setBackground(background);
        return view;
    }

    /** Text typed without picking a contact becomes a recipient with that address. */
    @Override
    protected User defaultObject(String completionText) {
        String text = completionText == null ? "" : completionText.trim();
        if (text.isEmpty()) {
            return null;
        }
        User user = new User();
        user.setEmail(text);
        return user;
    }

    public void setAllowDuplicates(boolean allow) {
        allowDuplicates(allow);
    }

    public void addUser(User user) {
        if (user != null) {
            addObject(user);
        }
    }

    public void addObjects(List<User> users) {
        if (users == null) {
            return;
        }
        for (User user : users) {
            addUser(user);
        }
    }

    /** Replaces the recipients. */
    public void setObjects(List<User> users) {
        // Clearing first means the given list replaces the recipients; a null list leaves the
        // field empty.
        clear();
        addObjects(users);
    }

    public void setUsers(List<User> users) {
        setObjects(users);
    }
}
