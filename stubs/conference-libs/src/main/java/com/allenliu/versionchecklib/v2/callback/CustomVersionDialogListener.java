// Stand-in for the version-check library's com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener
// (not served by any registry): lets the app build its own update dialog for the given data.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {

    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
