/*
 * Hosts country selection. launch starts the activity through ActivityNavigator, and onCreate puts
 * a new CountrySelectFragment into the contentLayout container, where all loading and selection
 * happen.
 */
package com.telnevio.weldefen.main.vp.country;

import android.content.Context;
import android.os.Bundle;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.weldefen.main.R;

public class CountrySelectActivity extends BaseActivity {
    public static void launch(Context context) {
        ActivityNavigator.startActivity(context, CountrySelectActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CountrySelectFragment fragment = CountrySelectFragment.releasePresenters();
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
