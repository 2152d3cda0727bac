package com.telnevio.weldefen.main.vp.meeting.inconf.handup;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;

/**
 * 会议举手列表Act
 */
public class HandUpActivity extends BaseActivity {

    /**
     * Opens the raised-hand list. No extras are passed.
     */
    public static void start(Context context) {
        ActivityNavigator.start(context, HandUpActivity.class, null);
    }

    @Override
    public void finish() {
        // Called right after super.finish() so that the out_to_bottom exit animation applies to
        // this close.
        super.finish();
        overridePendingTransition(R.anim.out_in_keep, R.anim.out_to_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Flags are added before super.onCreate so they apply from the first frame. The screen
        // turns on and stays on while the list is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        HandUpFragment fragment =
                HandUpFragment.newInstance();
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
