/*
 * An image button that shows an enabled or disabled add icon according to its addContact flag, set
 * through setAddContact.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nordevan.pellaro.R;

/**
 * 多选添加联系人时的按钮。
 */

public class SelectAddContactBtn extends ImageView {

    /**
     * Starts false, but no icon is set until setAddContact is first called.
     */
    private boolean addContact;

    public SelectAddContactBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAddContact() {
        return addContact;
    }

    public void setAddContact(boolean addContact) {
        this.addContact = addContact;
        setBackgroundResource(addContact ? R.drawable.icon_quickadd : R.drawable.icon_quickadd_disable);
    }

}
