// Stand-in for the toast library's com.hjq.toast.style.BaseToastStyle (not served by any registry):
// a toast style made for a context; subclasses give the colours, sizes and position.
package com.hjq.toast.style;

import android.content.Context;

import com.hjq.toast.IToastStyle;

public abstract class BaseToastStyle implements IToastStyle {

    private final Context context;

    protected BaseToastStyle(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }
}
