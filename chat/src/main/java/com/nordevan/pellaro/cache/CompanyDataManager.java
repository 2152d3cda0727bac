package com.nordevan.pellaro.cache;

/**
 * The company data cache of {@link com.nordevan.pellaro.company.CompanyDataManager} (companies,
 * their members and branches, local contacts), under the cache package some screens import.
 */
public class CompanyDataManager extends com.nordevan.pellaro.company.CompanyDataManager {

    protected CompanyDataManager() {
        super();
    }
}
