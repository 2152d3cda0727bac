/*
 * Hosts the debug settings. launch starts the activity through ActivityNavigator, and onCreate
 * puts a new DebugFragment into the contentLayout container, where the controls and their handling
 * live.
 */
package com.telnevio.weldefen.main.vp.debug;

import android.content.Context;
import android.os.Bundle;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;

public class DebugActivity extends BaseActivity {
    public static void launch(Context context) {
        ActivityNavigator.startActivity(context, DebugActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugFragment fragment = DebugFragment.releasePresenters();
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
