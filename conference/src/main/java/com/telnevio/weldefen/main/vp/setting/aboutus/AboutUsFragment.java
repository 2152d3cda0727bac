/*
 * Shows the about page. It inflates its layout into the base fragment, binds clicks on the
 * version, terms and privacy rows to the presenter, and then asks the presenter to load data. The
 * presenter shows that data through a view object that writes into this fragment's text fields.
 * The lazily created presenter is shared by all three click listeners and the view.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.weldefen.main.R;

import java.util.ArrayList;
import java.util.List;

public class AboutUsFragment extends BaseFragment {

    private AboutUsPresenter presenter;
    /**
     * The name and version text fields are package-visible so the view implementation can set them
     * directly.
     */
    TextView appNameText;
    private RelativeLayout versionLayout;
    TextView versionText;
    private RelativeLayout termOfUseLayout;
    private RelativeLayout privacyLayout;

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    /**
     * Created on first use; every listener calls this on each click, so all of them reach the same
     * presenter.
     */
    final AboutUsPresenter getPresenter() {
        if (null == presenter) {
            presenter = new AboutUsPresenter(new AboutUsViewImpl(this));
        }
        return presenter;
    }

    private void loadData() {
        getPresenter().loadData();
    }

    // Bind view listener
    private void bindClickListeners() {
        versionLayout.setOnClickListener(new CheckVersionClickListener(this));
        termOfUseLayout.setOnClickListener(new TermOfUseClickListener(this));
        privacyLayout.setOnClickListener(new PrivacyClickListener(this));
    }

    private void initViews() {
        setMidTitleRes(R.string.about_us);

        addContentView(R.layout.page_about_us);

        appNameText = (TextView) findView(R.id.id_about_app_name);
        versionLayout = (RelativeLayout) findView(R.id.layout_version);
        versionText = (TextView) findView(R.id.tv_version);
        termOfUseLayout = (RelativeLayout) findView(R.id.layout_term_of_use);
        privacyLayout = (RelativeLayout) findView(R.id.layout_privacy);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Views must be found before listeners are bound and before data loads, or those steps
        // would hit null fields.
        initViews();

        bindClickListeners();

        loadData();
    }

    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(presenter);
        return presenters;
    }
}
