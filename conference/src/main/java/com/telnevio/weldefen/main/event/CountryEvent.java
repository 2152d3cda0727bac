/*
 * Event carrying one CountryModel, stored as given and returned by getCountry.
 */
package com.telnevio.weldefen.main.event;

import com.telnevio.core.country.CountryModel;

public class CountryEvent {

    private CountryModel country;

    public CountryEvent(CountryModel country) {
        this.country = country;
    }

    public CountryModel  getCountry() {
        return country;
    }
}
