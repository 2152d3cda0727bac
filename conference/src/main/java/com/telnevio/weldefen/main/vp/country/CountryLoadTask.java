/*
 * Wraps CountryPresenter.buildCountryList as a Callable so loadCountries can run it as a Bolts
 * Task, whose result CountryLoadContinuation delivers.
 */
package com.telnevio.weldefen.main.vp.country;

import com.telnevio.core.country.CountryModel;

import java.util.List;
import java.util.concurrent.Callable;

class CountryLoadTask implements Callable<List<CountryModel>> {
    private final CountryPresenter presenter;

    CountryLoadTask(CountryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public List<CountryModel> call() {
        return presenter.buildCountryList();
    }
}
