/*
 * Base fragment for group-category pages. onViewReady registers the fragment on the default
 * EventBus, reads categoryPojo from the arguments, then calls initViews, initPresenter and
 * loadData in that order, so a subclass overriding those hooks can rely on the category and its
 * views being set before loading starts. onDestroy unregisters from EventBus. Item clicks, deletes
 * and refreshes go to the CategoryActionListener the host sets.
 */
package com.nordevan.pellaro.fragment.group;

import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

public class BaseGroupCategoryFragment extends BaseFragment {

    /**
     * Host callback, null until setListener is called, so subclasses check it before each call.
     */
    CategoryActionListener listener;
    /**
     * Category whose contents the page shows; stays null when the Bundle is missing or holds
     * nothing under the key.
     */
    GroupCategoryCommonPojo categoryPojo;

    /**
     * 回调接口
     */
    public interface CategoryActionListener {
        void onCategoryItemClick(GroupCategoryCommonPojo pojo, int position);

        void onCategoryItemDelete(GroupCategoryCommonPojo pojo, int position);

        void onCategoryRefresh();
    }

    /**
     * 初始化传入参数
     * @param bundle 参数Bundle
     */
    public void parseArguments(Bundle bundle) {
        if (bundle == null) {
            LogUtils.debug(tag, "getBundleData bundle is null");
            return;
        }
        categoryPojo = (GroupCategoryCommonPojo) bundle.getSerializable("group_category_common_pojo");
    }


    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // The check avoids a duplicate registration if onViewReady runs again for the same
        // fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Arguments are parsed before the hooks so subclass initViews, initPresenter and loadData
        // already see categoryPojo.
        parseArguments(getArguments());
        initViews();
        initPresenter();
        loadData();
    }

    public void initViews() {
        setTitleWithRegisterBarVisibility(View.GONE);
    }

    public void initPresenter() {
    }

    public void loadData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 设置回调监听器
     * @param listener 回调监听器
     */
    public void setListener(CategoryActionListener listener) {
        this.listener = listener;
    }

    public GroupCategoryCommonPojo getCategoryPojo() {
        return categoryPojo;
    }

    /**
     * 显示加载状态
     */
    public void showLoading(String message) {
        showProgressDialogOnWhite(message);
    }

    /**
     * 隐藏加载状态
     */
    public void hideLoading() {
        dismissProgressDialog();
    }
}
