package com.nordevan.pellaro.activity.channel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.nordevan.pellaro.activity.channel.adapter.holder.DiscussViewHolder;
import com.nordevan.pellaro.channel.entity.Discuss;

import java.util.ArrayList;
import java.util.List;

/**
 * The discussions of a topic, one DiscussViewHolder a row (text cut to five lines).
 */
public class DiscussListAdapter extends RecyclerView.Adapter<DiscussViewHolder> {

    private static final int LIST_MAX_LINES = 5;

    private final Context context;
    private final List<Discuss> data = new ArrayList<>();
    private DiscussViewHolder.OnDiscussClickListener clickListener;
    private DiscussViewHolder.OnDiscussOperateListener operateListener;
    private DiscussViewHolder.ChannelGalleryListener galleryListener;

    public DiscussListAdapter(Context context) {
        this.context = context;
    }

    public void setOnDiscussClickListener(DiscussViewHolder.OnDiscussClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnDiscussOperateListener(DiscussViewHolder.OnDiscussOperateListener listener) {
        this.operateListener = listener;
    }

    public void setChannelGalleryListener(DiscussViewHolder.ChannelGalleryListener listener) {
        this.galleryListener = listener;
    }

    public void setData(List<Discuss> discusses) {
        data.clear();
        if (discusses != null) {
            data.addAll(discusses);
        }
    }

    public Discuss getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setItem(int position, Discuss discuss) {
        if (position >= 0 && position < data.size()) {
            data.set(position, discuss);
        }
    }

    /** The row of the discussion with this id: the given position when it still holds it, else where it is now; -1 when gone. */
    public int getRealIndex(int position, String id) {
        Discuss atPosition = getItem(position);
        if (atPosition != null && id != null && id.equals(atPosition.getId())) {
            return position;
        }
        for (int i = 0; i < data.size(); i++) {
            if (id != null && id.equals(data.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public DiscussViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DiscussViewHolder holder = new DiscussViewHolder(context, parent);
        holder.setDisplayMode(0);
        holder.setMaxCount(LIST_MAX_LINES);
        holder.setOnDiscussClickListener(clickListener);
        holder.setOnDiscussOperateListener(operateListener);
        holder.setGalleryListener(galleryListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(DiscussViewHolder holder, int position) {
        holder.setOnDiscussClickListener(clickListener);
        holder.setOnDiscussOperateListener(operateListener);
        holder.setGalleryListener(galleryListener);
        holder.bind(data.get(position), null, position);
    }
}
