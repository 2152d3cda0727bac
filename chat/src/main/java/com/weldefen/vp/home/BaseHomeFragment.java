package com.weldefen.vp.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.fragment.BaseFragment;
import com.weldefen.data.entity.GoHomePageParams;

import java.io.Serializable;

/**
 * 描述: home页面相关fragment基类
 */
public abstract class BaseHomeFragment extends BaseFragment {

    private GoHomePageParams homeParams;//主页 参数
    private HomePresenter presenter;

    /**
     * Leaves homeParams unchanged when extras is null or holds no GoHomePageParams.
     */
    private void parseParams(Bundle extras) {
        if (null == extras) {
            return;
        }
        Serializable serializableKey = extras.getSerializable(GoHomePageParams.GO_MAIN_PAGE_ENTITY);
        if (null == serializableKey || !(serializableKey instanceof GoHomePageParams)) {
            return;
        }
        homeParams = (GoHomePageParams) serializableKey;
    }

    /**
     * 获取相关presenter
     */
    protected HomePresenter getPresenter() {
        // Created once and then reused. The callback looks up the activity on each call, so it
        // returns null while the fragment is detached.
        if (presenter == null) {
            presenter = new HomePresenter(new HomePresenter.ViewCallback() {
                @Override
                public Activity getActivity() {
                    return BaseHomeFragment.this.getActivity();
                }

                @Override
                public void showProgress(String title) {
                    showProgressDialogIfAlive(title);
                }

                @Override
                public void dismissProgress() {
                    dismissProgressDialog();
                }
            });
        }
        return presenter;
    }

    /**
     * Called when the host activity gets a new intent. It re-parses the params and re-inits the
     * same presenter with them; extras without params pass none.
     */
    public void initFromBundle(Bundle extras) {
        homeParams = null;
        parseParams(extras);
        getPresenter().init(homeParams);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // HomeActivity sets the arguments from its launch extras before committing the fragment.
        parseParams(getArguments());
        getPresenter().init(homeParams);
    }
}
