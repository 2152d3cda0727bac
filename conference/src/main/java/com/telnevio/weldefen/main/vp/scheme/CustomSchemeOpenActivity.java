/*
 * Receives a launch whose intent data is a custom-scheme link and passes that URI to a lazily
 * created presenter, whose view callbacks route onward and finish this activity.
 */
package com.telnevio.weldefen.main.vp.scheme;

import android.net.Uri;
import android.os.Bundle;

import com.telnevio.core.base.BaseActivity;

/**
 * ClassName: CustomSchemeOpenActivity
 * Description: 自定义scheme跳转页面
 */
public class CustomSchemeOpenActivity extends BaseActivity {

    private SchemeUriPresenter schemePresenter;

    /**
     * Builds the presenter on the first call only; later calls, including those from the view,
     * reuse the same instance.
     */
    final SchemeUriPresenter getPresenter() {
        if (null == schemePresenter) {
            schemePresenter = new SchemeUriPresenter(new SchemeUriViewImpl(this));
        }
        return schemePresenter;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        getPresenter().parseUri(this, uri);
    }
}
