/*
 * Builds a sorted list of countries and area numbers from a string-array resource and hands it to
 * a CountryListView. loadCountries runs buildCountryList through a Bolts Task, and
 * CountryLoadContinuation shows the result only while the view is attached. Both steps use the UI
 * thread executor.
 */
package com.telnevio.weldefen.main.vp.country;

import android.content.Context;

import bolts.Task;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.base.BaseSortData;
import com.telnevio.core.country.CountryModel;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.SortHelper;
import com.telnevio.weldefen.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryPresenter extends BasePresenter<CountryListView> implements CountryBaseView {
    public CountryPresenter(CountryListView view) {
        super(view);
    }

    /**
     * Fills each model's sort fields from its name, then sorts the list in place with SortHelper's
     * comparator. A null or empty list is only logged and returns false. Every model must be a
     * BaseSortData, or the cast throws.
     */
    private boolean sortCountries(List<CountryModel> countries) {
        if (!CollectionUtil.isListNotEmpty(countries)) {
            Logger.logError(tag, "sortUserList:userlist is null>error!");
            return false;
        }

        int count = countries.size();
        for (int i = 0; i < count; i++) {
            SortHelper.fillSortFields((BaseSortData) countries.get(i), countries.get(i).getCountryName());
        }

        Collections.sort(countries, SortHelper.getComparator());
        return true;
    }

    final List<CountryModel> buildCountryList() {
        ArrayList<CountryModel> list = new ArrayList<>(250);

        // Each entry is "name*areaNumber[*flag]"
        String[] countries = getResources().getStringArray(R.array.country_list);
        for (String country : countries) {
            // split takes a regex, so the asterisk is escaped. Every entry needs at least one
            // asterisk, because temp[1] is always read. For example, "A*1*f" gives name A, area 1
            // and flag f, while "A*1" leaves the flag unset.
            String[] temp = country.split("\\*");
            CountryModel model = new CountryModel();
            model.setCountryName(temp[0]);
            model.setAreaNumber(temp[1]);
            if (temp.length >= 3) {
                model.setFlag(temp[2]);
            }

            list.add(model);
        }

        sortCountries(list);

        return list;
    }

    public void loadCountries(Context context) {
        Task.call(new CountryLoadTask(this), Task.UI_THREAD_EXECUTOR)
                .continueWith(new CountryLoadContinuation(this), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * A refresh is the same as a first load.
     */
    public void refreshCountries(Context context) {
        loadCountries(context);
    }
}
