/*
 * Base RecyclerView adapter that holds rows of type T in items and routes row clicks. Subclasses
 * create holders in createItemViewHolder and fill them in bindItem, which receives
 * items.get(position). onCreateViewHolder tags each row view with its holder and attaches one
 * ChildClickForwarder shared by all rows. That forwarder's onClick reads the holder back from the
 * tag and forwards its position and id to childClickListener.
 */
package com.telnevio.core.view.grouprecyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter {

    /**
     * Receives the forwarded row clicks; while it is null, clicks are dropped.
     */
    OnChildClickListener childClickListener;

    protected List<T> items = new ArrayList<>();
    protected LayoutInflater inflater;
    private ChildClickListener clickListener;

    public BaseItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        clickListener = new ChildClickForwarder(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected abstract void bindItem(RecyclerView.ViewHolder holder, T item, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = createItemViewHolder(viewGroup, viewType);
        if (holder != null) {
            // ChildClickListener.onClick reads the holder back from this tag, so the tag must stay
            // set on itemView.
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(clickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType);

    interface OnChildClickListener {
        void onChildClick(int position, long id);
    }

    abstract static class ChildClickListener implements View.OnClickListener {

        public abstract void onChildClick(int position, long id);

        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            // The position is read at click time rather than at bind time, so it reflects moves
            // made since binding. RecyclerView reports -1 (NO_POSITION) when it has none, and that
            // value is passed on unchanged.
            onChildClick(holder.getAdapterPosition(), holder.getItemId());
        }
    }
}
