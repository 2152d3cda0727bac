/*
 * Supplies wheel labels from a list: company and branch items from CompanyAllot show their names,
 * a null item shows an empty string, and any other object shows its String.valueOf text.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;

import com.nordevan.pellaro.retorfit.entity.CompanyAllot;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A wheel over a list: companies show their name, branches theirs, anything else its text.
 */
public class ListWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final List<T> items;

    public ListWheelAdapter(Context context, List<T> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Out-of-range or missing data yields null instead of throwing, for example index 3 of a
        // three-item list.
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        }
        T item = items.get(index);
        if (item instanceof CompanyAllot.Data.Company) {
            return ((CompanyAllot.Data.Company) item).getCompanyName();
        }
        if (item instanceof CompanyAllot.Data.Company.Branch) {
            return ((CompanyAllot.Data.Company.Branch) item).getBranchName();
        }
        return item == null ? "" : String.valueOf(item);
    }
}
