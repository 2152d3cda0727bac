/*
 * Shows custom emotions as a grid of cells built in code and, in edit mode, lets the user tick
 * several for deletion. The selection is a map from identifier to emotion in the order picked.
 * Taps toggle it and pass the live map to a SelectionChangeListener. setData drops selections
 * whose emotion is gone, and leaving edit mode clears the selection. Images load from a file path
 * through Glide when one exists, otherwise from a drawable resource.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordevan.pellaro.emotion.model.Emotion;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义表情管理列表：编辑模式下可以多选要删除的表情.
 */
public class EmotionManagerAdapter extends RecyclerView.Adapter<EmotionManagerAdapter.EmotionHolder> {

    private final Context context;
    private final List<Emotion> emotions = new ArrayList<>();
    /**
     * Selected emotions by identifier, in selection order.
     */
    private final Map<String, Emotion> selectedEmotions = new LinkedHashMap<>();
    private boolean editMode;
    private SelectionChangeListener selectionChangeListener;

    public interface SelectionChangeListener {
        void onSelectionChanged(Map<String, Emotion> emotionMap);
    }

    public EmotionManagerAdapter(Context context) {
        this.context = context;
    }

    public void setOnSelectionChangeListener(SelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    /**
     * Does not redraw; the caller notifies the adapter afterwards.
     */
    public void setData(List<Emotion> data) {
        emotions.clear();
        if (data != null) {
            emotions.addAll(data);
        }
        // Selections of emotions that are gone are dropped.
        List<String> keep = new ArrayList<>();
        for (Emotion emotion : emotions) {
            keep.add(emotion.getIdentifier());
        }
        // Removing keys through keySet removes the map entries, and the LinkedHashMap keeps the
        // order of the rest.
        selectedEmotions.keySet().retainAll(keep);
    }

    /**
     * Leaving edit mode clears the selection.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // The listener is only called when there was something to clear.
        if (!editMode && !selectedEmotions.isEmpty()) {
            selectedEmotions.clear();
            notifySelectionChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live map itself, so changes made by the caller change the adapter's selection.
     */
    public Map<String, Emotion> getSelectedEmotions() {
        return selectedEmotions;
    }

    private void notifySelectionChanged() {
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChanged(selectedEmotions);
        }
    }

    @Override
    public EmotionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout root = new FrameLayout(context);
        // The cell height is a quarter of the parent width, e.g. 270 px for a 1080 px wide list.
        // Before the parent is measured its width is 0 and the cell wraps its content.
        int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        CheckBox checkBox = new CheckBox(context);
        // Not clickable, so taps reach the item view's listener, which owns the toggle.
        checkBox.setClickable(false);
        checkBox.setBackgroundColor(Color.TRANSPARENT);
        root.addView(checkBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new EmotionHolder(root, imageView, checkBox);
    }

    @Override
    public void onBindViewHolder(final EmotionHolder holder, int position) {
        final Emotion emotion = emotions.get(position);
        String path = emotion.getReplacedImagePath();
        if (path != null) {
            Glide.with(context).load(new File(path)).into(holder.imageView);
        } else {
            // Clearing cancels any Glide load still pending for this recycled view, so it cannot
            // later overwrite the resource image set below.
            Glide.with(context).clear(holder.imageView);
            if (emotion.getImageResId() != 0) {
                holder.imageView.setImageResource(emotion.getImageResId());
            } else {
                // No path and a resource id of 0 leave the cell empty rather than showing a
                // recycled image.
                holder.imageView.setImageDrawable(null);
            }
        }
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selectedEmotions.containsKey(emotion.getIdentifier()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode taps do nothing.
                if (!editMode) {
                    return;
                }
                String key = emotion.getIdentifier();
                if (selectedEmotions.containsKey(key)) {
                    selectedEmotions.remove(key);
                } else {
                    selectedEmotions.put(key, emotion);
                }
                // The check box is updated directly instead of rebinding the item.
                holder.checkBox.setChecked(selectedEmotions.containsKey(key));
                notifySelectionChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return emotions.size();
    }

    static class EmotionHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final CheckBox checkBox;

        EmotionHolder(View itemView, ImageView imageView, CheckBox checkBox) {
            super(itemView);
            this.imageView = imageView;
            this.checkBox = checkBox;
        }
    }
}
