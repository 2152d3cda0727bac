package com.nordevan.pellaro.event;

import com.nordevan.pellaro.activity.country.CountryModel;

/**
 * Posted when a country (calling code) was picked in the country list.
 */
public class CountryChangeEvent {

    public CountryModel country;

    public CountryChangeEvent(CountryModel country) {
        this.country = country;
    }

    public CountryModel getCountry() {
        return country;
    }

    public CountryModel getCountryModel() {
        return country;
    }

    public String getCountryCode() {
        return country == null ? null : country.getAreaNumber();
    }

}
