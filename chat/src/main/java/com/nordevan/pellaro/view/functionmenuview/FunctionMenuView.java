/*
 * Shows function menu items as swipeable pages of 4-column grids, with a row of page dots below.
 * setData builds the grids from a list (buildGridViews), installs a new pager adapter and sizes
 * the pager from the first grid (setupViewPager), then rebuilds the dots (setupPointIndicators).
 * currentPage, lastPageIndex and isFilterMode are shared across these steps and the page
 * callbacks. Grid clicks are passed on to the outside listener. setFilterMode switches between the
 * full list and its favorites, and removeFunctionMenuItem deletes from the list on screen and
 * rebuilds everything.
 */
package com.nordevan.pellaro.view.functionmenuview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.FixEventConflictViewPager;
import com.nordevan.pellaro.view.functionmenuview.adapter.FunctionMenuGridAdapter;
import com.nordevan.pellaro.view.functionmenuview.adapter.FunctionMenuPagerAdapter;
import com.nordevan.pellaro.view.functionmenuview.bean.FunctionMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能列表控件
 * 页面显示逻辑:先显示全量功能菜单,筛选模式下只显示收藏的功能菜单,退出筛选模式后重新显示全量菜单
 */
public class FunctionMenuView extends LinearLayout implements ViewPager.OnPageChangeListener, FunctionMenuGridAdapter.GridItemClickListener {

    private FixEventConflictViewPager menuViewPager;
    private LinearLayout pointsLayout;
    private Context context;
    /**
     * One GridView per page, cleared and refilled on every setData; the pager adapter is built
     * over this list.
     */
    private List<GridView> gridViews;
    /**
     * One dot per page, at the same index as its page; onPageSelected toggles their enabled state.
     */
    private List<ImageView> pointViews;
    private FunctionMenuPagerAdapter pageAdapter;
    //当前viewpager页码
    private int currentPage = 0;
    //最后一页的功能个数,为0时不再多出一页
    private int lastPageItemCount ;
    //最后一页的页码,从0开始
    private int lastPageIndex;
    //功能列表点击监听
    private FunctionItemClickListener functionItemClickListener;
    //当前显示的功能列表数据源
    private List<FunctionMenuItem> functionMenuItemList;
    //全量功能列表数据源
    private List<FunctionMenuItem> filteredItemList;
    //筛选的功能列表数据源
    private List<FunctionMenuItem> favoriteItemList;
    //筛选模式
    private boolean isFilterMode;

    public FunctionMenuView(Context context) {
        this(context, null);
    }

    public FunctionMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化插件界面
     */
    private void initView(Context context) {
        this.context = context;
        // The layout is inflated without attaching and then added explicitly below, so this view
        // holds one child that contains the pager and dot row.
        View view = LayoutInflater.from(context).inflate(R.layout.function_menu_view, this, false);
        menuViewPager = view.findViewById(R.id.menu_viewpager);
        pointsLayout = view.findViewById(R.id.points);
        this.addView(view);
    }

    /**
     * 建立网格布局
     */
    private void buildGridViews(List<FunctionMenuItem> functionMenuItemList) {
        // A null list leaves the previous grids and list in place, and setData still rebuilds the
        // pager from them. An empty list leaves no page.
        if (functionMenuItemList == null) {
            LogUtils.error("FunctionMenuVIew", "getViewPagerDataList functionMenuItemList->error");
            return;
        }
        if(this.functionMenuItemList == null){
            this.functionMenuItemList = new ArrayList<>();
        }
        // The caller's list object is kept as it is, so removeFunctionMenuItem removes entries
        // from that same list.
        this.functionMenuItemList = functionMenuItemList;
        if (gridViews == null) {
            gridViews = new ArrayList<>();
        }
        gridViews.clear();
        // Pages hold 8 items. For 17 items, 17/8 = 2 and 17%8 = 1, giving lastPageIndex 2 and
        // three pages. For 16 items the remainder is 0, so the index drops to 1 and there are two
        // pages. For 0 items it becomes -1 and no grid is built.
        lastPageIndex = functionMenuItemList.size() / 8;
        lastPageItemCount = functionMenuItemList.size() % 8;
        if(lastPageItemCount == 0){
            lastPageIndex = lastPageIndex - 1;
        }
        for (int i = 0; i <= lastPageIndex; i++) {
            GridView gv = new GridView(context);
            gv.setNumColumns(4);
            // Each adapter gets the whole list plus its page index and the current filter flag, so
            // isFilterMode must already be set when setData runs.
            FunctionMenuGridAdapter adapter = new FunctionMenuGridAdapter(context, functionMenuItemList, i, isFilterMode);
            adapter.setItemClickListener(this);
            gv.setAdapter(adapter);
            gridViews.add(gv);
        }
    }

    private void setupViewPager() {
        // A new adapter is created on every rebuild, and the pager is put back on currentPage.
        pageAdapter = new FunctionMenuPagerAdapter(context, gridViews);
        menuViewPager.setAdapter(pageAdapter);
        menuViewPager.setCurrentItem(currentPage);
        // This setter keeps a single listener, so repeated setData calls do not stack callbacks.
        menuViewPager.setOnPageChangeListener(this);
        adjustViewPagerHeight();
    }

    /**
     * 解决GridView高度不适配问题（即控制ViewPager页面高度不可能大于GridView某页（gridViews.get(0)）的高度）
     */
    private void adjustViewPagerHeight() {
        if (gridViews == null || gridViews.size() <= 0) {
            return;
        }
        GridView oneGrid = gridViews.get(0);
        ListAdapter adapter = oneGrid.getAdapter();
        if (adapter == null) {
            LogUtils.error("FunctionMenuVIew", "initViewPagerDataList oneAdapter->error");
            return;
        }
        int totalHeight = 0;
        int num = oneGrid.getAdapter().getCount();
        // Only the first item of the first page is measured, with an unspecified measure spec, and
        // its height is taken as the row height for every page.
        View listItem = adapter.getView(0, null, oneGrid);
        listItem.measure(0, 0);
        int mItemHeight = listItem.getMeasuredHeight();
        // With 4 columns, more than 4 items on the first page need a second row. For example, 8
        // items at 120 px each give a 240 px pager, and 3 items give 120 px.
        if(num > 4){
            totalHeight = mItemHeight * 2;
        }else{
            totalHeight = mItemHeight;
        }
        ViewGroup.LayoutParams params = menuViewPager.getLayoutParams();
        params.height = totalHeight;
        menuViewPager.setLayoutParams(params);
    }

    /**
     * 初始化页码小点
     */
    private void setupPointIndicators() {
        // One page or none (lastPageIndex 0 or -1) hides the dots; INVISIBLE still keeps their
        // space in the layout.
        if (lastPageIndex < 1) {
            pointsLayout.setVisibility(INVISIBLE);
        }else{
            pointsLayout.setVisibility(VISIBLE);
        }
        pointsLayout.removeAllViews();
        pointViews = new ArrayList<>(lastPageIndex + 1);
        for (int i = 0; i <= lastPageIndex; i++) {
            ImageView imageView = new ImageView(context);
            Drawable pointBg = getResources().getDrawable(R.drawable.chat_point_background);
            imageView.setBackground(pointBg);
            imageView.setEnabled(false);

            //设置点的布局
            LayoutParams layoutParams = new LayoutParams(20, 20);
            layoutParams.leftMargin = 20;
            imageView.setLayoutParams(layoutParams);

            pointsLayout.addView(imageView);
            pointViews.add(i, imageView);
        }
        //点亮当前页的小点
        if (currentPage <= lastPageIndex) {
            pointViews.get(currentPage).setEnabled(true);
        }
    }

    /**
     * 功能列表选项点击监听设置
     *
     * @param listener 监听点击的方法实现
     */
    public void setFunctionItemClickListener(FunctionItemClickListener listener) {
        functionItemClickListener = listener;
    }

    @Override
    public void onFunctionItemClick(View view, int currentPage, FunctionMenuItem functionMenuItem) {
        LogUtils.debug("FunctionMenuVIew", "functionClick pageIndex = " + currentPage + " functionMenuItem name = " + functionMenuItem.getName());
        if (functionItemClickListener != null) {
            functionItemClickListener.onFunctionItemClick(view, currentPage, functionMenuItem);
        }
    }

    /**
     * 删除一个menuItem
     */
    public void removeFunctionMenuItem(String functionId) {
        if(StringUtils.isEmpty(functionId)){
            LogUtils.error("FunctionMenuVIew","removeFunctionMenuItem functionId->error");
            return;
        }
        if(functionMenuItemList == null){
            LogUtils.error("FunctionMenuVIew","removeFunctionMenuItem mFunctionMenuItemList->null");
            return;
        }
        int moveIndex = -1;
        // There is no break, so if several items share an id, the last one is removed.
        for (int i = 0; i < functionMenuItemList.size(); i++) {
            if (functionId.equals(functionMenuItemList.get(i).getId())) {
                moveIndex = i;
            }
        }
        if (moveIndex == -1 || moveIndex >= functionMenuItemList.size()) {
            LogUtils.error("FunctionMenuVIew", "removeFunctionMenuItem index ->error ");
            return;
        }
        FunctionMenuItem removedItem = functionMenuItemList.remove(moveIndex);
        // In full mode, a removed item is also dropped from the cached favorites. In filter mode,
        // the list on screen is the favorites list itself, so the full list keeps the item.
        if (!isFilterMode && favoriteItemList != null) {
            favoriteItemList.remove(removedItem);
        }
        pointsLayout.removeAllViews();
        // Rebuilds from the same, now shorter, list and keeps the current page number.
        setData(functionMenuItemList);
    }

    /**
     * 切换筛选模式：true时只显示收藏的功能列表，false时显示全量功能列表
     */
    public void setFilterMode(boolean isFilterMode) {
        if(filteredItemList == null){
            filteredItemList = new ArrayList<>();
        }
        // Every mode switch goes back to the first page.
        currentPage = 0;
        if (filteredItemList.size() == 0) {
            // The first call stores the list shown at that moment as the full list. Later calls
            // keep that reference, so leaving filter mode always returns to it.
            filteredItemList = functionMenuItemList;
        }
        List<FunctionMenuItem> currenrData;
        if (isFilterMode) {
            // Favorites are collected only once. Later changes to isFavorite are not reflected;
            // items removed from the full list are also removed from here.
            if(favoriteItemList == null){
                favoriteItemList = new ArrayList<>();
                for(FunctionMenuItem bean:filteredItemList){
                    if(bean.isFavorite()){
                        favoriteItemList.add(bean);
                    }
                }
            }
            this.isFilterMode = true;
            currenrData = favoriteItemList;
        } else {
            this.isFilterMode = false;
            currenrData = filteredItemList;
        }
        setData(currenrData);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        LogUtils.debug("FunctionMenuVIew", "onPageScrollStateChanged");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogUtils.debug("FunctionMenuVIew", "onPageScrolled");
    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.debug("FunctionMenuVIew", "onPageSelected position = " + position);
        if (pointViews != null) {
            if (currentPage > pointViews.size() || position > pointViews.size()) {
                LogUtils.debug("FunctionMenuVIew", "onPageSelected size ->error");
                return;
            }
            // The old page's dot is turned off before the new one is lit, and currentPage is then
            // updated to match the pager.
            pointViews.get(currentPage).setEnabled(false);
            pointViews.get(position).setEnabled(true);
        }
        currentPage = position;
        LogUtils.debug("FunctionMenuVIew", "当前在第" + currentPage + "页");
    }

    /**
     * 设置数据源
     */
    public void setData(List<FunctionMenuItem> functionMenuItemList) {
        // The order matters: the dots depend on lastPageIndex from buildGridViews, and pager
        // height depends on the grids existing.
        buildGridViews(functionMenuItemList);
        setupViewPager();
        setupPointIndicators();
    }

    /**
     * 功能列表选项点击监听接口
     */
    public interface FunctionItemClickListener {
        /**
         * 功能列表选项点击实现方法
         * @param view 当前点击的item
         * @param pageIndex item页号
         * @param functionMenuItem 当前点击的item的内容
         */
        void onFunctionItemClick(View view, int pageIndex, FunctionMenuItem functionMenuItem);
    }
}
