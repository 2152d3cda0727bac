/*
 * Handles a tap on the country list. It posts the chosen country as a CountryEvent on the default
 * EventBus, then closes the hosting activity.
 */
package com.telnevio.weldefen.main.vp.country;

import android.view.View;
import android.widget.AdapterView;

import com.telnevio.weldefen.main.event.CountryEvent;

import org.greenrobot.eventbus.EventBus;

class CountryItemClickListener implements AdapterView.OnItemClickListener {
    private final CountrySelectFragment fragment;

    CountryItemClickListener(CountrySelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // countries stays null until the presenter delivers a list, so a tap before then does
        // nothing.
        if (fragment.countries != null) {
            CountryEvent event = new CountryEvent(fragment.countries.get(position));
            EventBus.getDefault().post(event);

            // getActivity is null once the fragment is detached, and the finishing check keeps
            // finish from being called on an activity that is already closing.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.getActivity().finish();
            }
        }
    }
}
