/*
 * Presents header views, then the inner adapter's rows, then footer views as one list to a
 * RecyclerView. Each header or footer's key doubles as its view type, so type lookups and holder
 * creation can tell fixed views from inner rows. Positions flow both ways through one shift by the
 * header count. Inner changes are re-sent with that offset, and inner positions are asked for
 * after subtracting it. Scroll position and click listener are passed to the inner adapter by
 * reflection on method names.
 */
package com.nordevan.pellaro.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * Wraps a list adapter with header views above its rows and footer views below them. Each added
 * header or footer gets a key (never 0) by which it is removed again. Changes of the inner
 * adapter are passed on, shifted by the headers.
 */
public class HeaderFooterAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header keys start at 100000 and footer keys at 200000. These keys are returned to callers
     * and used as view types. For example, the first header gets type 100000 and the second gets
     * 100001.
     */
    private static final int BASE_HEADER = 100000;
    private static final int BASE_FOOTER = 200000;

    private final T innerAdapter;
    private final SparseArray<View> headers = new SparseArray<>();
    private final SparseArray<View> footers = new SparseArray<>();
    /**
     * Both counters only grow, so a removed key is never handed out again.
     */
    private int nextHeaderKey = BASE_HEADER;
    private int nextFooterKey = BASE_FOOTER;

    public HeaderFooterAdapter(T innerAdapter) {
        this.innerAdapter = innerAdapter;
        // Inner positions are shifted by the current header count. For example, with 2 headers, an
        // inner insert at 0 is announced at position 2.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Both ends of a move get the same header shift, and the range is announced as a
                // single moved item.
                notifyItemMoved(fromPosition + getHeadersCount(), toPosition + getHeadersCount());
            }
        });
    }

    public int getHeadersCount() {
        return headers.size();
    }

    public int getFootersCount() {
        return footers.size();
    }

    /** Adds a header; answers its key. */
    public int addHeader(View view) {
        int key = nextHeaderKey++;
        headers.put(key, view);
        notifyDataSetChanged();
        return key;
    }

    public int addHeaderView(View view) {
        return addHeader(view);
    }

    /** Adds a footer; answers its key. */
    public int addFooter(View view) {
        int key = nextFooterKey++;
        footers.put(key, view);
        notifyDataSetChanged();
        return key;
    }

    public int addFooterView(View view) {
        return addFooter(view);
    }

    public void removeFooter(int key) {
        // A key that is not present, or was already removed, is ignored and triggers no refresh.
        if (footers.indexOfKey(key) >= 0) {
            footers.remove(key);
            notifyDataSetChanged();
        }
    }

    public void removeFooterView(int key) {
        removeFooter(key);
    }

    public boolean isHeaderView(int position) {
        return position < getHeadersCount();
    }

    public boolean isFooterView(int position) {
        // With 1 header and 3 inner rows, positions 4 and above are footers.
        return position >= getHeadersCount() + innerAdapter.getItemCount();
    }

    /** Redraws the row at this position (headers included). */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void notifyAdapterChanged() {
        notifyDataSetChanged();
    }

    /**
     * The row the list should scroll to after a refresh, as the inner adapter names it
     * (its getScrollPosition), shifted by the headers; 0 when it names none.
     */
    public int getScrollPosition() {
        // Looks up a public no-argument method of the inner adapter's class. If there is none,
        // this returns 0. A non-Integer or negative result also gives 0. Other reflection failures
        // are rethrown as IllegalStateException.
        try {
            Method method = innerAdapter.getClass().getMethod("getScrollPosition");
            Object value = method.invoke(innerAdapter);
            if (value instanceof Integer && (Integer) value >= 0) {
                return (Integer) value + getHeadersCount();
            }
        } catch (NoSuchMethodException e) {
            return 0;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    /** Hands the click listener to the inner adapter (its setItemClickListener / setOnItemClickListener). */
    public void setItemClickListener(Object listener) {
        // The first public method whose name matches and whose single parameter accepts the
        // listener is invoked once. A null listener matches any such method. If nothing matches,
        // nothing happens.
        for (Method method : innerAdapter.getClass().getMethods()) {
            String name = method.getName();
            if ((name.equals("setItemClickListener") || name.equals("setOnItemClickListener"))
                    && method.getParameterTypes().length == 1
                    && (listener == null || method.getParameterTypes()[0].isInstance(listener))) {
                try {
                    method.invoke(innerAdapter, listener);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + innerAdapter.getItemCount() + getFootersCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)) {
            // SparseArray keeps keys sorted, and keys are handed out in rising order. So index
            // order here is the order in which headers were added.
            return headers.keyAt(position);
        }
        if (isFooterView(position)) {
            // The footer index is the position minus the headers and the inner rows. For example,
            // with 1 header and 3 rows, position 4 is footer 0.
            return footers.keyAt(position - getHeadersCount() - innerAdapter.getItemCount());
        }
        return innerAdapter.getItemViewType(position - getHeadersCount());
    }

    @Override
    public long getItemId(int position) {
        if (isHeaderView(position) || isFooterView(position)) {
            // Header and footer rows carry no stable id.
            return RecyclerView.NO_ID;
        }
        return innerAdapter.getItemId(position - getHeadersCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the header or footer key, so the stored view itself becomes the holder.
        // Any other type belongs to the inner adapter.
        View header = headers.get(viewType);
        if (header != null) {
            return new FixedViewHolder(header);
        }
        View footer = footers.get(viewType);
        if (footer != null) {
            return new FixedViewHolder(footer);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are added already built, so there is nothing to bind for them.
        if (isHeaderView(position) || isFooterView(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // In a grid, headers and footers take the whole span count. For example, with 3 columns
        // they get 3. Inner rows ask the previous lookup with the header shift removed, or get 1
        // when there was none.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderView(position) || isFooterView(position)) {
                        return grid.getSpanCount();
                    }
                    return old == null ? 1 : old.getSpanSize(position - getHeadersCount());
                }
            });
        }
    }

    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
