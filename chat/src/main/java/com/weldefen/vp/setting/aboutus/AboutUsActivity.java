/*
 * Shows the app name and version, and sends clicks on the version, terms-of-use and privacy rows
 * to a presenter. onCreate finds the views, binds the click listeners and then asks the presenter
 * to load info. The presenter reports that info back through the AboutUsView callbacks, which
 * write into the text views. getPresenter creates the presenter on first use, so every path
 * reaches the same instance.
 */
package com.weldefen.vp.setting.aboutus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 关于我们页面
 *
 */
public class AboutUsActivity extends BaseActivity {

    private TextView appNameText;
    private RelativeLayout versionLayout;
    private TextView versionText;
    private RelativeLayout termsLayout;
    private RelativeLayout privacyLayout;

    /**
     * Built lazily in getPresenter. Its view callbacks write straight into appNameText and
     * versionText, so initViews must run before any of them fire.
     */
    private AboutUsPresenter presenter;

    private void initViews() {
        setMidText(R.string.about_us);
        setContentView(R.layout.page_about_us);
        appNameText = findViewById(R.id.id_about_app_name);
        versionLayout = findViewById(R.id.layout_version);
        versionText = findViewById(R.id.tv_version);
        termsLayout = findViewById(R.id.layout_term_of_use);
        privacyLayout = findViewById(R.id.layout_privacy);
    }

    /**
     * Entry point for other screens; it opens this page through ActivityUtils with the given
     * context.
     */
    public static void start(Context context) {
        ActivityUtils.startActivity(context, AboutUsActivity.class);
    }

    private void bindListeners() {
        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onVersionClick(AboutUsActivity.this);
            }
        });
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onTermsOfUseClick(AboutUsActivity.this);
            }
        });
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onPrivacyClick(AboutUsActivity.this);
            }
        });
    }

    private void loadData() {
        getPresenter().loadInfo();
    }

    private AboutUsPresenter getPresenter() {
        if (presenter == null) {
            presenter = new AboutUsPresenter(new AboutUsPresenter.AboutUsView() {
                @Override
                public void showAppName(String appName) {
                    LogUtils.log(TAG, "showAppName appName=" + appName);
                    appNameText.setText(appName);
                }

                @Override
                public void showVersionName(String versionName) {
                    LogUtils.log(TAG, "showVersionName versionName=" + versionName);
                    versionText.setText(versionName);
                }

            });
        }
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. bindListeners and the presenter callbacks use the fields filled by
        // initViews, so calling them first would reach null views.
        initViews();
        bindListeners();
        loadData();
    }
}
