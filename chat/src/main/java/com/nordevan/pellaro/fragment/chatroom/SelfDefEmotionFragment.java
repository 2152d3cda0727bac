/*
 * Shows the user's custom emotions in a four-column grid whose first cell is a fixed manage item,
 * or an empty view when there are none. The list is loaded from EmotionManager for packageId once
 * the view exists. EventBus events then keep it in step: an added emotion is appended and scrolled
 * to, and a delete event replaces the whole list. Tapping an emotion notifies the selection
 * listener and is tracked, and the manage cell opens the management screen.
 */
package com.nordevan.pellaro.fragment.chatroom;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.SelfDefEmotionManagerActivity;
import com.nordevan.pellaro.emotion.manager.EmotionManager;
import com.nordevan.pellaro.emotion.model.Emotion;
import com.nordevan.pellaro.event.AddEmotionEvent;
import com.nordevan.pellaro.event.DeleteEmotionEvent;
import com.nordevan.pellaro.fragment.adapter.sticker.StickerAdapter;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Note:
 * 自定义表情界面.
 */
public class SelfDefEmotionFragment extends BaseEmotionFragment {

    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private StickerAdapter panelAdapter;
    /**
     * Holds only the user's emotions, never the manage item, which buildPanelList puts in front on
     * every rebuild.
     */
    private List<Emotion> selfDefEmotions = new ArrayList<>();
    //管理item
    private Emotion manageEmotion;

    private void initData() {
        loadEmotionList();
    }

    private void initEmptyView(View view) {
        emptyView = view.findViewById(R.id.ll_no_self_def_emotion);
        initRecyclerView(view);
    }

    /**
     * Creates the adapter and its click listener once and reuses them on later calls. An
     * addItemPosition of -1 resets the panel position, and any other value scrolls to that index.
     * For example, after an add with three emotions plus the manage item, it scrolls to index 3.
     */
    private void showEmotionPanel(List<Emotion> panelList, int addItemPosition) {
        if (panelAdapter == null) {
            panelAdapter = new StickerAdapter(getContext());
            panelAdapter.setListener(new StickerAdapter.StickerAdapterListener() {
                @Override
                public void onManageClick() {
                    //管理界面
                    SelfDefEmotionManagerActivity.launch(getActivity(), packageId);
                    //埋点
                    AnalyticsUtils.track("cStickerSet");
                }

                @Override
                public void onEmotionClick(int position, Emotion emotion) {
                    if (listener != null) {
                        listener.onEmotionSelected(emotion);
                    }
                    //埋点
                    AnalyticsUtils.track("cSenSticker");
                }
            });
        }
        if (recyclerView.getAdapter() != panelAdapter) {
            recyclerView.setAdapter(panelAdapter);
        }
        panelAdapter.setData(panelList);
        if (addItemPosition == -1) {
            panelAdapter.resetPosition();
        } else {
            panelAdapter.scrollTo(addItemPosition);
        }
    }

    /**
     * Switches between the empty view and the grid so that exactly one of them is visible.
     */
    private void setEmptyState(boolean hasEmotion) {
        if (!hasEmotion) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载自定义表情
     */
    private void loadEmotionList() {
        EmotionManager.getInstance().loadEmotionList(getContext(), packageId, new EmotionManager
                .EmotionLoadCallback() {
            @Override
            public void onLoading() {
                LogUtils.log("SelfDefEmotionFragment", "loadingEmotionListFromConfig");
            }

            @Override
            public void onFailed(Exception e) {
                LogUtils.log("SelfDefEmotionFragment", "loadEmotionListFromConfigFailed\n" + ExceptionUtils
                        .getStackTraceText(e));
            }

            @Override
            public void onSuccess(List<Emotion> emotions) {
                LogUtils.log("SelfDefEmotionFragment", "loadEmotionListFromConfigSuccess");
                // On success the list is rebuilt from scratch. With a null or empty result the
                // panel is not rebuilt, and the grid, including the manage item, is hidden behind
                // the empty view.
                selfDefEmotions.clear();
                boolean hasEmotion = false;
                if (emotions != null && emotions.size() > 0) {
                    hasEmotion = true;
                    selfDefEmotions.addAll(emotions);
                    showEmotionPanel(buildPanelList(), -1);
                }
                setEmptyState(hasEmotion);
            }
        });
    }

    private void initRecyclerView(View v) {
        recyclerView = v.findViewById(R.id.rv_self_def_panel);
        // Four columns, with the manage item in the first cell.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
    }

    private List<Emotion> buildPanelList() {
        List<Emotion> panelList = new ArrayList<>();
        panelList.add(getManageItem());
        panelList.addAll(selfDefEmotions);
        return panelList;
    }

    /**
     * Creates the manage item on first use (type 1 with the manage icon) and returns the same
     * instance afterwards.
     */
    private Emotion getManageItem() {
        if (manageEmotion == null) {
            manageEmotion = new Emotion();
            manageEmotion.setType(1);
            manageEmotion.setImageResId(R.drawable.ic_self_def_emotion_manager);
        }
        return manageEmotion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check stops a second registration on the same instance;
        // BaseEmotionFragment.onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_def_emotion, container, false);
    }

    /**
     * Appends the new emotion, shows the grid, and scrolls to the last panel index. For example,
     * with two earlier emotions the panel has four entries and scrolls to 3.
     */
    public void onEventMainThread(AddEmotionEvent event) {
        LogUtils.log("SelfDefEmotionFragment", "EBAddSelfDefEmotion");
        selfDefEmotions.add(event.getEmotion());
        setEmptyState(true);
        List<Emotion> panels = buildPanelList();
        showEmotionPanel(panels, panels.size() - 1);
    }

    /**
     * The event carries the full remaining list, which replaces the local one. Unlike
     * loadEmotionList, the panel is rebuilt even when the list is empty, leaving only the manage
     * item behind the visible empty view.
     */
    public void onEventMainThread(DeleteEmotionEvent event) {
        LogUtils.log("SelfDefEmotionFragment", "EBDeleteSelfDefEmotion");
        selfDefEmotions.clear();
        if (event.getEmotions() != null && event.getEmotions().size() > 0) {
            selfDefEmotions.addAll(event.getEmotions());
        }
        setEmptyState(selfDefEmotions.size() > 0);
        showEmotionPanel(buildPanelList(), -1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initEmptyView also sets up the RecyclerView, so it must run before initData, whose
        // callback uses both views.
        initEmptyView(view);
        initData();
    }
}
