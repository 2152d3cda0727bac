package com.telnevio.weldefen.main.vp.country;

import android.view.View;

/**
 * The page's own back arrow: closes the country picker without choosing a country.
 */
class BackClickListener implements View.OnClickListener {
    final CountrySelectFragment fragment;

    BackClickListener(CountrySelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
