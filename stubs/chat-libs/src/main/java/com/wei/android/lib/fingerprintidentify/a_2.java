// Stand-in for com.wei.android.lib.fingerprintidentify.a_2, the short name under which the chat
// code uses FingerprintIdentify (not served): the same identifier.
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;

public class a_2 extends FingerprintIdentify {
    public a_2(Context context) {
        super(context);
    }
}
