/*
 * Hides the title's register bar once the view is ready, for every email page whose onViewReady
 * calls super.
 */
package com.nordevan.pellaro.fragment.email;

import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.fragment.BaseFragment;

/**
 * @Description: 邮件系统相关页面的基类
 */
public class BaseEmailFragment extends BaseFragment {

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        setTitleWithRegisterBarVisibility(View.GONE);
    }
}
