/*
 * Hosts the nickname editing screen: start packs the current nickname into a bundle and opens this
 * activity, and onCreate adds a NickNameModifyFragment into contentLayout, passing the intent
 * extras as the fragment's arguments.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo.nickname;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;

public class NickNameModifyActivity extends BaseActivity {

    public static void start(Context context, String nickName) {
        Bundle bundle = new Bundle();
        // An empty or null name is left out, so the fragment reads a null "nickName" and starts
        // with an empty field; the key must match the one the fragment reads.
        if (!TextUtils.isEmpty(nickName)) {
            bundle.putString("nickName", nickName);
        }
        ActivityNavigator.start(context, NickNameModifyActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        NickNameModifyFragment fragment = NickNameModifyFragment.newInstance();
        FragmentUtils.addFragmentWithArgs(getSupportFragmentManager(), fragment, R.id.contentLayout, bundle);
    }
}
