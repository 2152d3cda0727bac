// Stand-in for the toast library's com.hjq.toast.IToastInterceptor (not served by any registry):
// returning true from intercept() suppresses the toast.
package com.hjq.toast;

import android.widget.Toast;

public interface IToastInterceptor {

    boolean intercept(Toast toast, CharSequence text);
}
