package com.telnevio.core.country;

import com.telnevio.core.base.BaseSortData;

/**
 * One country of the picker: name, calling code without "+", and flag key (ISO code, lower case).
 * Built from the "name*areaNumber[*flag]" lines of R.array.country_list or the
 * "areaNumber,ISO" lines of R.array.CountryCodes; flag stays null when a line carries none.
 */
public class CountryModel extends BaseSortData {

    private String countryName;
    private String areaNumber;
    private String flag;

    public String getAreaNumber() {
        return areaNumber;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getFlag() {
        return flag;
    }

    public void setAreaNumber(String areaNumber) {
        this.areaNumber = areaNumber;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
