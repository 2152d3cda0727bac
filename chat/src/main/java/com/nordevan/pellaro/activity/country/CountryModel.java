/*
 * Holds one country entry for the country picker: its display name, area number and an optional
 * flag value. It also carries the sort data from BaseSortData, so lists of these can be sorted by
 * pinyin.
 */
package com.nordevan.pellaro.activity.country;

import com.nordevan.pellaro.model.BaseSortData;

/**
 * 描述：国家实体对象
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
