/*
 * Shows one fixed-width tab per emotion package and highlights the tab at selectedPosition; a tap
 * moves the highlight there before telling the package listener. setData replaces the packages
 * without notifying and refresh then redraws, while setSelectedPosition redraws by itself.
 */
package com.nordevan.pellaro.fragment.adapter.emotion;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevan.pellaro.emotion.model.EmotionPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板底部的表情包标签栏.
 */
public class EmotionPackageAdapter extends RecyclerView.Adapter<EmotionPackageAdapter.PackageHolder> {

    private final List<EmotionPackage> data = new ArrayList<>();
    /**
     * Index into data of the highlighted tab; setData resets it to 0 when the new list no longer
     * reaches it.
     */
    private int selectedPosition = 0;
    private PackageSelectListener packageSelectListener;

    public interface PackageSelectListener {
        void onPackageSelected(View selectedView, EmotionPackage emotionPackage, int position);
    }

    public EmotionPackageAdapter() {
    }

    public void setPackageSelectListener(PackageSelectListener listener) {
        this.packageSelectListener = listener;
    }

    public void setData(List<EmotionPackage> packages) {
        data.clear();
        if (packages != null) {
            data.addAll(packages);
        }
        // With tab 4 highlighted, a new list of 3 packages moves the highlight to the first tab.
        if (selectedPosition >= data.size()) {
            selectedPosition = 0;
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Selecting the current tab again skips the full rebind.
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public PackageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        // 56 dp wide in pixels, with the full height of the bar.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, parent.getResources().getDisplayMetrics());
        textView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        return new PackageHolder(textView);
    }

    @Override
    public void onBindViewHolder(PackageHolder holder, final int position) {
        final EmotionPackage emotionPackage = data.get(position);
        TextView textView = (TextView) holder.itemView;
        String title = emotionPackage.getTitleImageName();
        // A package with no title text shows a star instead.
        textView.setText(TextUtils.isEmpty(title) ? "\u2605" : title);
        textView.setBackgroundColor(position == selectedPosition ? Color.LTGRAY : Color.TRANSPARENT);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight moves first, so the listener sees the new selection in place;
                // position is the one captured at bind time.
                setSelectedPosition(position);
                if (packageSelectListener != null) {
                    packageSelectListener.onPackageSelected(v, emotionPackage, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Plain holder; onBindViewHolder casts its item view back to the tab's TextView.
     */
    static class PackageHolder extends RecyclerView.ViewHolder {
        PackageHolder(View itemView) {
            super(itemView);
        }
    }
}
