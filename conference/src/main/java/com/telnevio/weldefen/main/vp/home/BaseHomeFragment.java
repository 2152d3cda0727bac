/*
 * Base home fragment that reads a GoHomePageParams object from a bundle under the key
 * go_main_page_entity and hands it to a lazily created BaseHomePresenter. initView does this with
 * the fragment's own arguments, and refresh does it with a new bundle. The presenter is built
 * once, wrapping this fragment in a FragmentHomeView, and is reused after that.
 */
package com.telnevio.weldefen.main.vp.home;

import android.os.Bundle;
import android.view.View;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.weldefen.main.data.domain.GoHomePageParams;

import java.io.Serializable;

/**
 * 首页Fragment的基类
 */
public abstract class BaseHomeFragment extends BaseFragment {
    protected BaseHomePresenter presenter;
    private GoHomePageParams goHomePageParams;

    //解析参数
    private void readArguments(Bundle bundle) {
        if (null != bundle) {
            Serializable serializable = bundle.getSerializable("go_main_page_entity");
            if (null != serializable) {
                // A value of any other type under the key is ignored, and the field keeps whatever
                // it held before.
                if (serializable instanceof GoHomePageParams) {
                    goHomePageParams = (GoHomePageParams) serializable;
                }
            }
        }
    }

    /**
     * With a bundle lacking the params, no params are passed to the presenter.
     */
    public void refresh(Bundle bundle) {
        // Clearing first stops params from an earlier bundle from being passed again.
        goHomePageParams = null;
        readArguments(bundle);
        releasePresenters().onHomePageParams(goHomePageParams);
    }

    @Override
    public void initView(View parent, Bundle savedInstanceState) {
        readArguments(getArguments());
        releasePresenters().onHomePageParams(goHomePageParams);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public BaseHomePresenter releasePresenters() {
        if (presenter == null) {
            presenter = new BaseHomePresenter(new FragmentHomeView(this));
        }
        return presenter;
    }
}
