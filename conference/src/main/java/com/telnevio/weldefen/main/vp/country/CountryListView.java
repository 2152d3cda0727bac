/*
 * View contract through which the country presenter hands over its sorted country list.
 */
package com.telnevio.weldefen.main.vp.country;

import com.telnevio.core.base.BaseView;
import com.telnevio.core.country.CountryModel;

import java.util.List;

public interface CountryListView extends BaseView {
    void showCountries(List<CountryModel> countries);
}
