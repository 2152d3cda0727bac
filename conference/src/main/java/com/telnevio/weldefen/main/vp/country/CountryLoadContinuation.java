/*
 * Runs after CountryLoadTask and passes the built list to the view, but only while the view is
 * still attached.
 */
package com.telnevio.weldefen.main.vp.country;

import bolts.Continuation;
import bolts.Task;

import com.telnevio.core.country.CountryModel;

import java.util.List;

class CountryLoadContinuation implements Continuation<List<CountryModel>, Void> {
    private final CountryPresenter presenter;

    CountryLoadContinuation(CountryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Void then(Task<List<CountryModel>> task) {
        // If the load threw, Bolts yields null here, and the fragment's showCountries ignores a
        // null list.
        List<CountryModel> list = task.getResult();

        if (presenter.isViewAttached()) {
            presenter.view.showCountries(list);
        }

        return null;
    }
}
