/*
 * Hosts a stack of category list fragments and lets subclasses react to item clicks, swipe deletes
 * and refreshes through overridable hooks. onCreate reads the starting category, source type and
 * animation flag from the extras, then calls onBundleReady (initView, initTitle). Last, it creates
 * a FragmentNavigator and shows the first fragment for the starting category. Each later
 * enterCategory pushes another fragment and moves the current category fields to it. Fragment
 * events arrive through a CategoryActionListener and are routed to the empty hooks
 * removeFromCategory, onCategoryItemClick and onRefresh.
 */
package com.nordevan.pellaro.activity.group;

import android.os.Bundle;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.fragment.group.BaseGroupCategoryFragment;
import com.nordevan.pellaro.fragment.group.GroupCategoryListFragment;
import com.nordevan.pellaro.fragment.group.SelectGroupCategoryListFragment;
import com.nordevan.pellaro.presenter.GroupCategoryPresenter;
import com.nordevan.pellaro.presenter.category.CategoryRemovePresenter;
import com.nordevan.pellaro.utils.FragmentNavigator;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 分组列表页面，根据来源类型加载对应的Fragment
 */
public class BaseGroupCategoryActivity extends KeyBoardControlActi {

    public GroupCategoryCommonPojo groupCategoryPojo;

    public CategoryRemovePresenter editPresenter;

    /**
     * 当前需要被操作的分组名称
     */
    public String groupCategoryName;

    /**
     * 当前被操作的分组id
     */
    public String groupCategoryId;

    /**
     * In jumpToNewFragment, 1 selects GroupCategoryListFragment and 2 selects
     * SelectGroupCategoryListFragment.
     */
    private int fromType = 1;

    public boolean showJumpAnimation = true;

    //fragment管理类
    public FragmentNavigator fragmentNavigator;

    public GroupCategoryPresenter groupCategoryPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the parent's onCreate
        // runs.
        mIsFixbug5497 = false;
        super.onCreate(savedInstanceState);
        getBundleData();
        // The hooks run after getBundleData, so overrides can already read groupCategoryPojo.
        onBundleReady();
        initNavigator();
    }

    public void onBundleReady(){
        initView();
        initTitle();
    };

    public void initView(){
    }

    public void initTitle(){
    }

    //气泡删除分组事件回调
    public void onSwipeDelete(GroupCategoryCommonPojo pojo){
        removeFromCategory(pojo);
    }

    public void removeFromCategory(GroupCategoryCommonPojo pojo){
    }

    //气泡分组点击事件回调
    public void onItemClick(GroupCategoryCommonPojo pojo){
        onCategoryItemClick(pojo);
    }

    public void onCategoryItemClick(GroupCategoryCommonPojo pojo){
    }

    /**
     * 进入下一级分类
     */
    public void enterCategory(GroupCategoryCommonPojo pojo){
        jumpToNewFragment(pojo);
    }

    public void getBundleData(){
        Bundle bundle = getIntent().getExtras();
        if (null == bundle){
            LogUtils.e(TAG, "getBundleData:bundle is null>error!");
            return;
        }
        groupCategoryPojo = (GroupCategoryCommonPojo) bundle.getSerializable("group_category_common_pojo");
        fromType = bundle.getInt("group_category_from_type");
        // showJumpAnimation defaults to true when the key is missing, and it matters only for the
        // first fragment shown.
        showJumpAnimation = bundle.getBoolean("show_jump_animation", true);
        if (null == groupCategoryPojo){
            LogUtils.e(TAG, "getBundleData mGroupCategoryCommonPojo->error");
            return;
        }
    }

    private void initNavigator() {
        fragmentNavigator = new FragmentNavigator(this);
        jumpToNewFragment(groupCategoryPojo);
    }

    /**
     * With no fragment shown yet it returns showJumpAnimation; with one or more already shown it
     * returns true. For example, a count of 2 gives true whatever the flag.
     */
    private boolean isFirstPage() {
        boolean isFirstPage = true;
        if (fragmentNavigator.getFragmentCount() == 0) {
            isFirstPage = showJumpAnimation;
        }
        return isFirstPage;
    }

    /**
     * 根据类型跳转到对应的Fragment
     *
     * @param categoryPojo
     */
    public void jumpToNewFragment(final GroupCategoryCommonPojo categoryPojo) {
        LogUtils.d(TAG, "jumpToNewFragment ");
        BaseGroupCategoryFragment fragment = null;
        if (fromType == 1) {
            fragment = new GroupCategoryListFragment();
        } else if (fromType == 2) {
            fragment = new SelectGroupCategoryListFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("group_category_common_pojo", categoryPojo);
        // This is counted before showFragment adds the fragment, so only the first fragment pushed
        // gets is_frist_page true.
        boolean isFirstPage = fragmentNavigator.getFragmentCount() == 0;
        bundle.putBoolean("is_frist_page", isFirstPage);
        if (null != categoryPojo) {
            // The current category fields follow the newest fragment. A null category leaves the
            // previous values in place.
            groupCategoryPojo = categoryPojo;
            groupCategoryName = categoryPojo.getName();
            groupCategoryId = categoryPojo.getId();
        } else {
            LogUtils.d(TAG, "jumpToNewFragment mGroupCategoryCommonPojo->null");
        }
        fragment.setArguments(bundle);
        fragment.setListener(new BaseGroupCategoryFragment.CategoryActionListener() {
            @Override
            public void onCategoryRefresh() {
                BaseGroupCategoryActivity.this.onRefresh();
            }

            @Override
            public void onCategoryItemDelete(GroupCategoryCommonPojo pojo, int position) {
                LogUtils.d(TAG, "OnSwipeDeleteClick");
                // Shows a progress dialog, then hands the item to onSwipeDelete and so to
                // removeFromCategory.
                showProgressDialog("");
                onSwipeDelete(pojo);
            }

            @Override
            public void onCategoryItemClick(GroupCategoryCommonPojo pojo, int position) {
                LogUtils.d(TAG, "OnItemClick");
                onItemClick(pojo);
            }
        });
        // 第一页按传入的参数决定是否显示跳转动画，其余页面总是显示
        fragmentNavigator.showFragment(R.id.id_fl_group_category_list, fragment, isFirstPage());
        // onFragmentShown runs after every push, including the first one from initNavigator.
        onFragmentShown();
    }

    public void onFragmentShown(){};

    public void onRefresh(){};
}
