/*
 * Shows the notice mailbox list by plugging EmailNoticeListAdapter, a drawable divider and a 36
 * dip margin around the RecyclerView into the shared list fragment.
 */
package com.nordevan.pellaro.fragment.email;

import android.view.View;
import android.view.ViewGroup;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.fragment.adapter.email.BaseEmailListAdapter;
import com.nordevan.pellaro.fragment.adapter.email.EmailNoticeListAdapter;
import com.nordevan.pellaro.view.DividerItemDecoration;

/**
 * @Description: 显示通知邮件列表的页面
 */
public class EmailNoticeFragment extends BaseEmailListFragment {

    /**
     * Sets the same margin on all four sides. Views whose layout params lack margin support are
     * left unchanged. requestLayout makes the new margins take effect.
     */
    public static void setViewMargin(View view, int dimensionPixelSize ) {

        if( view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)
                    view.getLayoutParams();
            marginParams.setMargins(dimensionPixelSize, dimensionPixelSize ,dimensionPixelSize, dimensionPixelSize);
            view.requestLayout();
        }
    }

    @Override
    protected void initDivider() {
        //设置分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.rectangle_divider_recycler));
    }

    @Override
    protected void initExtraViews() {
        // The base setup runs first, so recyclerView is available before its margin is set.
        super.initExtraViews();
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.dimen_36_dip);

        setViewMargin(recyclerView, dimensionPixelSize);
    }

    @Override
    protected BaseEmailListAdapter createEmailAdapter() {
        // The adapter receives mailBoxType from the base list fragment.
        return new EmailNoticeListAdapter(getActivity(), mailBoxType);
    }
}
