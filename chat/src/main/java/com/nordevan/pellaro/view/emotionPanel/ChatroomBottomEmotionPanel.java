/*
 * Shows the chatroom's bottom emoji panel: a ViewPager with one fragment per emotion package, a
 * horizontal strip of package tabs, and a delete button shown only on the first page. Construction
 * inflates the layout and starts an asynchronous load through EmotionManager. On success, packages
 * are filtered by hiddenTypes and identifier, then the tab adapter is filled, the pager fragments
 * are rebuilt and the package remembered in UserManager is reselected. Tab clicks and page swipes
 * keep the pager, the tab selection and the remembered package in step, all indexed by position in
 * packageList. Emotion taps and delete clicks go to listeners set by the host.
 */
package com.nordevan.pellaro.view.emotionPanel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.emotion.manager.EmotionManager;
import com.nordevan.pellaro.emotion.model.Emotion;
import com.nordevan.pellaro.emotion.model.EmotionPackage;
import com.nordevan.pellaro.fragment.adapter.emotion.EmotionPackageAdapter;
import com.nordevan.pellaro.fragment.adapter.emotion.EmotionPagerAdapter;
import com.nordevan.pellaro.fragment.chatroom.BaseEmotionFragment;
import com.nordevan.pellaro.fragment.chatroom.EmojiFragment;
import com.nordevan.pellaro.fragment.chatroom.SelfDefEmotionFragment;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 底部表情面板.
 */
public class ChatroomBottomEmotionPanel extends LinearLayout {

    // 表情主View
    private ViewPager viewPager;
    /**
     * Tab strip of packages; its adapter is attached only on the first successful load.
     */
    private RecyclerView packageRecyclerView;
    /**
     * Created on the first successful load and reused afterwards, with only its fragment list
     * replaced.
     */
    private EmotionPagerAdapter pagerAdapter;
    private FrameLayout deleteLayout;
    /**
     * Created on the first successful load; later loads replace its data.
     */
    private EmotionPackageAdapter packageAdapter;
    private EmotionItemClickListener emotionItemClickListener;
    private DeleteClickListener deleteClickListener;
    // 表情列表.
    private List<EmotionPackage> packageList = new ArrayList<>();
    // 需要隐藏的表情类型
    private Map<Integer, Integer> hiddenTypes = new HashMap<>();
    /**
     * The constructor casts its context, so this panel can only be built with an
     * AppCompatActivity, otherwise the cast throws ClassCastException; its support FragmentManager
     * hosts the pager fragments.
     */
    private AppCompatActivity activity;

    public ChatroomBottomEmotionPanel(Context context) {
        this(context, null);
    }

    public ChatroomBottomEmotionPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatroomBottomEmotionPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (AppCompatActivity) context;
        inflateLayout(activity);
    }

    /**
     * 加载表情.
     */
    private void loadEmotionPackages() {
        getEmotionPackageList();
    }

    private void inflateLayout(Context context) {
        // bindViews must run before loading, because the load callback uses viewPager,
        // packageRecyclerView and deleteLayout.
        View rootView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout
                .view_chatroom_bottom_emotion_panel, this, true);
        bindViews(rootView);
        loadEmotionPackages();
    }

    private void bindViews(View rootView) {
        initViewPager(rootView);
        initPackageList(rootView);
        initDeleteButton(rootView);
    }

    /**
     * 选中用户当前的表情分类
     */
    private void selectCurrentPackage(List<EmotionPackage> emotionPackages) {
        // Matches the stored package to the list by identifier; for example, stored "2" with list
        // ["1","2"] gives pos 1. If nothing is stored or nothing matches, the pager keeps its
        // current page.
        EmotionPackage currentPackage = UserManager.getInstance().getCurrentEmotionPackage();
        if (currentPackage == null) {
            return;
        }
        int pos = -1;
        for (int i = 0; i < emotionPackages.size(); i++) {
            if (currentPackage.getIdentifier().equals(emotionPackages.get(i).getIdentifier())) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            viewPager.setCurrentItem(pos);
            // The tab is set explicitly because setCurrentItem fires onPageSelected only when the
            // page actually changes.
            packageAdapter.setSelectedPosition(pos);
        }
    }

    /**
     * 创建列表Fragment
     */
    private List<Fragment> createPageFragments(List<EmotionPackage> emotionPackages) {
        // For an empty list, null rather than an empty list is handed to the pager adapter.
        if (emotionPackages == null || emotionPackages.size() == 0) {
            return null;
        }
        List<Fragment> fragments = new ArrayList<>();
        for (EmotionPackage emotionPackage : emotionPackages) {
            BaseEmotionFragment fragment = null;
            String packageId = emotionPackage.getIdentifier();
            Bundle bundle = new Bundle();
            // The fragment receives its package identifier through this argument.
            bundle.putString("emotion_package_id", packageId);
            // Only packages with identifier "1" or "2" get a page, and packageList holds no
            // others, so pages and packages stay aligned.
            if ("1".equals(packageId)) {
                fragment = (BaseEmotionFragment) BaseEmotionFragment.createFragment(EmojiFragment.class, bundle);
                fragments.add(fragment);
            } else if ("2".equals(packageId)) {
                fragment = (BaseEmotionFragment) BaseEmotionFragment.createFragment(SelfDefEmotionFragment.class,
                        bundle);
                fragments.add(fragment);
            }
            // The listener captures packageId, so emotion taps report the package identifier as
            // the emotionType argument.
            if (fragment != null) {
                fragment.setEmotionSelectListener(new BaseEmotionFragment.EmotionSelectListener() {
                    @Override
                    public void onEmotionSelected(Emotion emotion) {
                        if (emotionItemClickListener != null) {
                            emotionItemClickListener.onEmotionClick(packageId, emotion);
                        }
                    }
                });
            }
        }
        return fragments;
    }

    private void initViewPager(View rootView) {
        viewPager = rootView.findViewById(R.id.vp_emotion_panel);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The delete button appears only on page 0, the first package in packageList;
                // INVISIBLE keeps its space in the layout.
                if (position == 0) {
                    deleteLayout.setVisibility(VISIBLE);
                } else {
                    deleteLayout.setVisibility(INVISIBLE);
                }
                // 选中Tab
                packageAdapter.setSelectedPosition(position);

                // 更新选中的表情分类
                if (ListUtils.isIndexValid(position, packageList)) {
                    // A bounds check, since the pager position is not guaranteed to fall within
                    // packageList.
                    UserManager.getInstance().setCurrentEmotionPackage(packageList.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initPackageList(View rootView) {
        packageRecyclerView = rootView.findViewById(R.id.rv_emotion_package);
        // One span laid out horizontally puts all tabs in a single scrolling row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false);
        packageRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void initDeleteButton(View rootView) {
        deleteLayout = rootView.findViewById(R.id.iv_delete);
        deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteClickListener != null) {
                    deleteClickListener.onDeleteClick();
                }
            }
        });
    }

    /**
     * 获取所有表情.
     */
    private void getEmotionPackageList() {
        // The result may arrive later, and each load clears and refills packageList, so repeated
        // loads replace its contents rather than append to them.
        EmotionManager.getInstance().loadEmotionPackages(activity, new EmotionManager.EmotionPackageLoadListener() {
            @Override
            public void onLoading() {
                LogUtils.log("ChatroomBottomEmotionPanel", "loadingEmotionPackageConfig");
            }

            @Override
            public void onFailed(Exception e) {
                LogUtils.log("ChatroomBottomEmotionPanel", "loadEmotionPackageConfigFailed \n" + ExceptionUtils
                        .getStackTraceString(e));
            }

            @Override
            public void onSuccess(List<EmotionPackage> emotionPackages) {
                LogUtils.log("ChatroomBottomEmotionPanel", "loadEmotionPackageConfigSuccess");
                //过滤需要隐藏的表情类型
                packageList.clear();
                if (ListUtils.isValid(emotionPackages)) {
                    for (EmotionPackage emotionPackage : emotionPackages) {
                        int type = emotionPackage.getType();
                        String id = emotionPackage.getIdentifier();
                        // A package is kept only if its type is not hidden and its identifier is
                        // "1" or "2"; for example, a package with id "2" and type 3 is dropped
                        // after setHideEmotionType([3]).
                        if (!hiddenTypes.containsKey(type) && ("1".equals(id) || "2".equals(id))) {
                            packageList.add(emotionPackage);
                        }
                    }
                }

                // 填充表情列表
                setEmotionPackagePanelRecyclerViewAdapter(packageList);
                // 填充表情排列 Fragment
                setEmotionPanelPageAdapter(packageList);
                // 选中当前的表情分类
                selectCurrentPackage(packageList);
            }
        });
    }

    /**
     * 添加表情列表的adapter适配器
     */
    private void setEmotionPackagePanelRecyclerViewAdapter(List<EmotionPackage> emotionPackages) {
        if (packageAdapter == null) {
            packageAdapter = new EmotionPackageAdapter();
            packageRecyclerView.setAdapter(packageAdapter);
            // The listener is registered once, when the adapter is created.
            packageAdapter.setPackageSelectListener(new EmotionPackageAdapter.PackageSelectListener() {
                @Override
                public void onPackageSelected(View selectedView, EmotionPackage emotionPackage, int position) {
                    // A tab click moves the pager to the same index, which also runs
                    // onPageSelected when the page changes.
                    viewPager.setCurrentItem(position);
                    // 缓存表情panel用户选择的表情类型
                    UserManager.getInstance().setCurrentEmotionPackage(emotionPackage);
                }
            });
        }
        packageAdapter.setData(emotionPackages);
        packageAdapter.refresh();
    }

    private void setEmotionPanelPageAdapter(List<EmotionPackage> emotionPackages) {
        if (pagerAdapter == null) {
            pagerAdapter = new EmotionPagerAdapter(activity.getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        }
        List<Fragment> emotionFragments = createPageFragments(emotionPackages);
        pagerAdapter.setFragments(emotionFragments);
        // Tells the pager to rebuild from the new fragment list.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 设置不展示的表情类型
     */
    public void setHideEmotionType(List<Integer> types) {
        // The map serves as a set: keys are the hidden types, and the values are never read.
        hiddenTypes.clear();
        if (ListUtils.isValid(types)) {
            for (Integer type : types) {
                hiddenTypes.put(type, type);
            }
        }
        // Reloads right away so the new filter applies; each call starts another asynchronous
        // load.
        loadEmotionPackages();
    }

    /**
     * 删除按钮事件接口.
     */
    public void setOnDeleteClickListener(DeleteClickListener l) {
        this.deleteClickListener = l;
    }

    /**
     * 表情面板中表情点击事件接口.
     */
    public void setOnEmotionPanelItemClickListener(EmotionItemClickListener l) {
        this.emotionItemClickListener = l;
    }

    public interface DeleteClickListener {
        //删除按钮点击事件
        void onDeleteClick();
    }

    /**
     * The emotionType argument receives the package identifier, not the package's numeric type.
     */
    public interface EmotionItemClickListener {
        //表情点击事件
        void onEmotionClick(String emotionType, Emotion emotion);
    }
}
