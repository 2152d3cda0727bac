/*
 * Shows the emotions of one package in a grid and reports a tapped item to the selection listener.
 * Once the grid is found, loadEmotions asks EmotionManager for the list for packageId. On success
 * the list is kept for click lookups and handed to the adapter. Loading and failure callbacks only
 * log, so the grid stays empty.
 */
package com.nordevan.pellaro.fragment.chatroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.emotion.manager.EmotionManager;
import com.nordevan.pellaro.emotion.model.Emotion;
import com.nordevan.pellaro.fragment.adapter.EmotionAdapter;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.List;

public class EmojiFragment extends BaseEmotionFragment {

    /**
     * 表情
     */
    private List<Emotion> emotions;
    private EmotionAdapter adapter;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emoji_grid_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gridView = view.findViewById(R.id.emoji_grid_view);
        // The clicked position indexes straight into emotions, so the grid order must match the
        // list given to the adapter in showEmotions.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.log("EmojiFragment", "mEmojiGridView onItemClick ");
                // Clicks are ignored when no listener is set.
                if (listener != null) {
                    listener.onEmotionSelected(emotions.get(position));
                }
            }
        });
        // Runs every time the view is created, so a recreated view reloads the list.
        loadEmotions();
    }

    private void loadEmotions() {
        EmotionManager.getInstance().loadEmotionList(getActivity(), packageId, new EmotionManager
                .EmotionLoadCallback() {
            @Override
            public void onLoading() {
                LogUtils.log("EmojiFragment", "loadingEmotionListFromConfig");
            }

            @Override
            public void onFailed(Exception e) {
                LogUtils.log("EmojiFragment", "loadEmotionListFromConfigFailed");
            }

            @Override
            public void onSuccess(List<Emotion> emotions) {
                LogUtils.log("EmojiFragment", "loadEmotionListFromConfigSuccess");
                // Stored before showEmotions, so click positions resolve against the same list the
                // adapter shows.
                EmojiFragment.this.emotions = emotions;
                showEmotions(emotions);
            }
        });
    }

    private void showEmotions(List<Emotion> emotions) {
        // The adapter is created only on the first successful load and attached to each new grid
        // view. Later loads replace its data and notify it.
        if (adapter == null) {
            adapter = new EmotionAdapter(getActivity());
        }
        if (gridView.getAdapter() != adapter) {
            gridView.setAdapter(adapter);
        }
        adapter.setEmotions(emotions);
        adapter.notifyDataSetChanged();
    }
}
