package com.telnevio.core.view.grouprecyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends RecyclerView.a_2 {

    OnChildClickListener childClickListener;

    protected List<T> items = new ArrayList<>();
    protected LayoutInflater inflater;
    /**
     * One listener instance is shared by every row.
     */
    private ChildClickListener clickListener;

    public BaseItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        clickListener = new ChildClickForwarder(this);
    }

    @Override
    public int a() {
        return items.size();
    }

    protected abstract void bindItem(RecyclerView.v holder, T item, int position);

    @Override
    public RecyclerView.v b(ViewGroup viewGroup, int viewType) {
        RecyclerView.v holder = createViewHolder(viewGroup, viewType);
        if (holder != null) {
            // The holder is stored as the tag so the shared listener can get it back from the
            // clicked view.
            holder.b.setTag(holder);
            holder.b.setOnClickListener(clickListener);
        }
        return holder;
    }

    @Override
    public void b(RecyclerView.v holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    protected abstract RecyclerView.v createViewHolder(ViewGroup viewGroup, int viewType);

    interface OnChildClickListener {
        void onChildClick(int position, long id);
    }

    abstract static class ChildClickListener implements View.OnClickListener {

        public abstract void onChildClick(int position, long id);

        @Override
        public void onClick(View v) {
            // Relies on the tag set when the holder was created. Any other view with this listener
            // needs the same tag.
            RecyclerView.v holder = (RecyclerView.v) v.getTag();
            onChildClick(holder.f(), holder.g());
        }
    }
}
