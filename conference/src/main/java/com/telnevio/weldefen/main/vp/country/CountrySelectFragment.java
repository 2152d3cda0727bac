/*
 * Shows the country list with a letter side bar and returns the picked country. initView builds
 * the views, attaches the listeners, then asks a lazily created CountryPresenter to load. The
 * presenter answers through CountryListCallback into showCountries. The package-private
 * countryListView, adapter and countries fields are read directly by the click and side-bar
 * listeners.
 */
package com.telnevio.weldefen.main.vp.country;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.country.CountryAdapter;
import com.telnevio.core.country.CountryModel;
import com.telnevio.core.view.SideBar;
import com.telnevio.weldefen.main.R;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectFragment extends BaseFragment {
    private ImageView backImage;
    private TextView titleText;
    private SideBar sideBar;
    private TextView pinyinText;
    ListView countryListView;

    /**
     * Null until the first non-null list arrives; SideBarLetterListener checks it before use.
     */
    CountryAdapter adapter;

    List<CountryModel> countries;

    private CountryPresenter presenter;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The order matters. The listeners attach to views found in initViews, and loading comes
        // last so the list view already exists when the results arrive.
        initViews();
        setListeners();
        loadCountries();
    }

    void showCountries(List<CountryModel> countries) {
        this.countries = countries;

        // A null list keeps any previous adapter and list on screen.
        if (this.countries != null) {
            adapter = new CountryAdapter(getActivity(), this.countries);
            countryListView.setAdapter(adapter);
        }
    }

    public static CountrySelectFragment releasePresenters() {
        return new CountrySelectFragment();
    }

    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> list = new ArrayList<>();
        list.add(presenter);
        return list;
    }

    /**
     * Created on first use, so the callback can hold this fragment. Later calls reuse the same
     * presenter.
     */
    private CountryPresenter getPresenter() {
        if (presenter == null) {
            presenter = new CountryPresenter(new CountryListCallback(this));
        }
        return presenter;
    }

    private void loadCountries() {
        getPresenter().refreshCountries(getActivity());
    }

    private void setListeners() {
        backImage.setOnClickListener(new BackClickListener(this));
        countryListView.setOnItemClickListener(new CountryItemClickListener(this));
        sideBar.setOnTouchingLetterChangedListener(new SideBarLetterListener(this));
    }

    private void initViews() {
        // The layout brings its own back image and title, so the base title bar is hidden.
        setTitleBarVisibility(View.GONE);

        addContentView(R.layout.page_country_select);

        backImage = (ImageView) findView(R.id.back_img);
        titleText = (TextView) findView(R.id.etv_title);
        titleText.setText(getString(R.string.country_region));

        countryListView = (ListView) findView(R.id.iv_country_list);
        sideBar = (SideBar) findView(R.id.sidrbar);
        pinyinText = (TextView) findView(R.id.tv_pinyin);

        sideBar.setTextView(pinyinText);
    }
}
