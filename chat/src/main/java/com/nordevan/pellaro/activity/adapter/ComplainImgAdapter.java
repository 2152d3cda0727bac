/*
 * Shows complaint evidence as a grid of square cells built in code. Each cell is either a picked
 * local image with a delete badge in its top-end corner, or an add button. The adapter keeps its
 * own copy of the list. setData only replaces that copy, so the caller then calls refreshAll or
 * refreshItem to redraw. Taps are forwarded to an ImageActionListener that is looked up at tap
 * time, so it can be set or replaced after binding.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.model.ComplainImg;
import com.nordevan.pellaro.utils.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉证据图片格子：图片（右上角删除）和"添加"按钮.
 */
public class ComplainImgAdapter extends RecyclerView.Adapter<ComplainImgAdapter.Holder> {

    private final Context context;
    /**
     * Private copy filled by setData; later changes to the caller's list are not seen until
     * setData runs again.
     */
    private final List<ComplainImg> data = new ArrayList<>();
    private ImageActionListener actionListener;

    public interface ImageActionListener {
        void onAddClick();

        void onDeleteClick(ComplainImg complainImg, int position);

        void onImageClick(ComplainImg complainImg, int position, ImageView imageView);
    }

    public ComplainImgAdapter(Context context) {
        this.context = context;
    }

    public void setActionListener(ImageActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * A null list empties the grid. No redraw is requested here.
     */
    public void setData(List<ComplainImg> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions, such as -1 or one past the end, fall back to a full redraw instead
     * of being ignored.
     */
    public void refreshItem(int position) {
        if (position >= 0 && position < data.size()) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every cell uses this one layout whatever the viewType; onBindViewHolder decides per item
        // whether the delete badge shows.
        FrameLayout cell = new FrameLayout(context);
        // 75dp in pixels, e.g. 150 px on a screen with density 2.0.
        int size = dp(75);
        cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView delete = new TextView(context);
        delete.setText("×");
        delete.setTextColor(Color.WHITE);
        delete.setGravity(Gravity.CENTER);
        delete.setBackgroundColor(Color.parseColor("#99000000"));
        // The 20dp badge sits over the image because FrameLayout draws later children on top.
        cell.addView(delete, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
        return new Holder(cell, image, delete);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ComplainImg img = data.get(position);
        if (img.getType() == ComplainImg.ADD) {
            holder.delete.setVisibility(View.GONE);
            // An add item may carry its own icon; a resource id of 0 means none, so the built-in
            // add icon is used.
            holder.image.setImageResource(img.getImgResId() != 0 ? img.getImgResId() : R.drawable.ic_complaint_add);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAddClick();
                    }
                }
            });
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            AvatarLoader.loadLocalImage(holder.image, img.getPath());
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // getAdapterPosition is read at tap time, so the position stays current
                        // after earlier items are inserted or removed without a rebind.
                        // RecyclerView reports NO_POSITION (-1) while the item is being removed.
                        actionListener.onImageClick(img, holder.getAdapterPosition(), holder.image);
                    }
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDeleteClick(img, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The int cast drops the fraction, so dp(75) at density 1.5 gives 112.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Keeps the image and badge views so binding needs no child lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView delete;

        Holder(View itemView, ImageView image, TextView delete) {
            super(itemView);
            this.image = image;
            this.delete = delete;
        }
    }
}
