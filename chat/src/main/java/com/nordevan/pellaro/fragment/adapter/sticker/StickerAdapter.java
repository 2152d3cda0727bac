/*
 * Shows emotions as equal-height image cells, each loaded through Glide from its replacement image
 * file or else from its built-in drawable. A click on an item of type EMOTION_MANAGER goes to
 * onManageClick; any other goes to onEmotionClick with its position. The RecyclerView is
 * remembered between attach and detach so the host can scroll it through resetPosition and
 * scrollTo.
 */
package com.nordevan.pellaro.fragment.adapter.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordevan.pellaro.emotion.model.Emotion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表情面板的适配器：第一项是"管理"，其后是自定义表情.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

    private final Context context;
    private final List<Emotion> data = new ArrayList<>();
    private StickerAdapterListener listener;
    /**
     * Set only while attached and null otherwise, which turns both scroll methods into no-ops.
     */
    private RecyclerView recyclerView;

    public interface StickerAdapterListener {
        void onManageClick();

        void onEmotionClick(int position, Emotion emotion);
    }

    public StickerAdapter(Context context) {
        this.context = context;
    }

    public void setListener(StickerAdapterListener listener) {
        this.listener = listener;
    }

    public void setData(List<Emotion> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 回到第一项.
     */
    public void resetPosition() {
        if (recyclerView != null) {
            // Jumps without animation, unlike scrollTo.
            recyclerView.scrollToPosition(0);
        }
    }

    public void scrollTo(int position) {
        // Positions outside the current data, such as -1 or size(), are ignored.
        if (recyclerView != null && position >= 0 && position < data.size()) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Each cell is 72dp high, with a tenth of that as padding on every side; at density 3.0
        // that is 216 px and 21 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, context.getResources().getDisplayMetrics());
        int pad = size / 10;
        imageView.setPadding(pad, pad, pad, pad);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Width matches the parent, so the layout manager's column width sets the cell's width.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new StickerHolder(imageView);
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, final int position) {
        final Emotion emotion = data.get(position);
        ImageView imageView = (ImageView) holder.itemView;
        // A manager item, or one with no replacement path, shows its resource id; clearing Glide
        // first cancels any load still pending for this recycled view's earlier item, which could
        // otherwise replace the drawable when it completes.
        if (emotion.getType() == Emotion.EMOTION_MANAGER || emotion.getReplacedImagePath() == null) {
            Glide.with(context).clear(imageView);
            imageView.setImageResource(emotion.getImageResId());
        } else {
            Glide.with(context).load(new File(emotion.getReplacedImagePath())).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click is dropped.
                if (listener == null) {
                    return;
                }
                if (emotion.getType() == Emotion.EMOTION_MANAGER) {
                    listener.onManageClick();
                } else {
                    listener.onEmotionClick(position, emotion);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class StickerHolder extends RecyclerView.ViewHolder {
        StickerHolder(View itemView) {
            super(itemView);
        }
    }
}
