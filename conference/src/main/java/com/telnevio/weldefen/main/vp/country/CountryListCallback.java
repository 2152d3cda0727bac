/*
 * Adapts the presenter's CountryListView calls onto CountrySelectFragment. It forwards the list
 * and maps the loading calls onto the fragment's loading dialog.
 */
package com.telnevio.weldefen.main.vp.country;

import com.telnevio.core.country.CountryModel;

import java.util.List;

class CountryListCallback implements CountryListView {
    private final CountrySelectFragment fragment;

    CountryListCallback(CountrySelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showCountries(List<CountryModel> countries) {
        fragment.showCountries(countries);
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    @Override
    public void showMessage(String message) {
        // A message opens the loading dialog with that text rather than a toast, and hideLoading
        // later closes it.
        fragment.showLoadingDialog(message);
    }
}
