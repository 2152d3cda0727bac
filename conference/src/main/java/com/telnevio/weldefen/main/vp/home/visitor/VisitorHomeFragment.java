package com.telnevio.weldefen.main.vp.home.visitor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.vp.home.BaseHomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page for visitors: a welcome image above join and create meeting buttons.
 */
public class VisitorHomeFragment extends BaseHomeFragment {

    RelativeLayout pageRootLayout;

    ImageView welcomeImage;

    LinearLayout bottomButtonLayout;

    private Button joinMeetingButton;

    private Button createMeetingButton;

    /**
     * Binds views before wiring listeners, and registers the layout listener last because it reads
     * the views bound here.
     */
    private void initViews() {
        setLeftIcon(R.drawable.ic_home_title_bar_setting);
        setContentBackground(R.color.white);
        addContentView(R.layout.page_visitor_home);

        pageRootLayout = findView(R.id.layout_page_root);
        welcomeImage = findView(R.id.iv_welcome);
        bottomButtonLayout = findView(R.id.layout_bottom_button);

        joinMeetingButton = findView(R.id.btn_join_meeting);
        createMeetingButton = findView(R.id.btn_create_meeting);

        joinMeetingButton.setOnClickListener(new JoinMeetingClickListener(this));

        createMeetingButton.setOnClickListener(new CreateMeetingClickListener(this));

        observeLayout();
    }

    private void observeLayout() {
        pageRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ImageCenteringListener(this));
    }

    /**
     * Factory method that returns a new fragment with no arguments.
     */
    public static VisitorHomeFragment newInstance() {
        return new VisitorHomeFragment();
    }

    @Override
    protected void onBackClick() {
        // The left title-bar icon is the settings icon, so a click on it opens settings instead of
        // going back.
        releasePresenters().onTitleBackClick(getActivity());
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The base setup runs first because initViews adds its content into the page the base
        // prepares.
        super.initView(view, savedInstanceState);
        initViews();
    }

    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> list = new ArrayList<>();
        list.add(presenter);
        return list;
    }
}
