/*
 * ListView adapter over a list of CountryModel that shows a letter header above a row only when
 * that row is the first one whose sortLetters begins with the same character. Sections are
 * character codes taken from sortLetters. getSections returns an empty array, so no index labels
 * are supplied to a fast scroller.
 */
package com.telnevio.core.country;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telnevio.core.R;
import com.telnevio.core.base.BaseSortData;

import java.util.List;

public class CountryAdapter extends BaseAdapter implements SectionIndexer {
	private List<CountryModel> countries;
	private Context context;

	public CountryAdapter(Context context, List<CountryModel> countries) {
		this.context = context;
		this.countries = countries;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView do not check for null.
		return countries == null ? 0 : countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			BaseSortData mContent = (BaseSortData) countries.get(i);
			if (mContent == null) {
				continue;
			}

			String sortStr = mContent.sortLetters;
			if (TextUtils.isEmpty(sortStr)) {
				continue;
			}

			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns 0 for a null list, an out-of-range position, a null row or empty sortLetters. A
		// negative position throws inside the try, is printed, and also gives 0. The character is
		// returned exactly as stored, without uppercasing.
		char result = 0;
		try {
			if (countries != null && position < countries.size()) {
				BaseSortData mContent = (BaseSortData) countries.get(position);
				if (mContent == null) {
					return 0;
				}

				String sortLetters = mContent.sortLetters;
				if (TextUtils.isEmpty(sortLetters)) {
					return 0;
				}

				result = sortLetters.charAt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	class ViewHolder {
		public TextView nameView;
		public TextView numberView;
		public TextView catalogView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row reuses its ViewHolder from the tag, so the three findViewById calls run
		// only once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_country_list, null);
			holder.catalogView = (TextView) convertView.findViewById(R.id.country_catalog);
			holder.nameView = (TextView) convertView.findViewById(R.id.country_name);
			holder.numberView = (TextView) convertView.findViewById(R.id.country_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CountryModel contactModel = countries.get(position);
		int section = getSectionForPosition(position);
		// The header shows only when the stored letter is already uppercase. For example, "B"
		// gives 66 and the scan also compares 66, but "b" gives 98 while the scan compares 66, so
		// no header is shown.
		if (position == getPositionForSection(section)) {
			holder.catalogView.setVisibility(View.VISIBLE);
			holder.catalogView.setText(contactModel.sortLetters);

		} else {
			holder.catalogView.setVisibility(View.GONE);
		}

		if (contactModel != null) {
			holder.nameView.setText(contactModel.getCountryName());
			// The area number gets a plus sign in front, so "86" is shown as "+86".
			holder.numberView.setText("+" + contactModel.getAreaNumber());
		}

		return convertView;
	}

}
