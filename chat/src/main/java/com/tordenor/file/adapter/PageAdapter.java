package com.tordenor.file.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordenor.projectdoc.entity.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pages of a scanned document: a grid (RecyclerView; tap opens, the mark removes in edit mode, drag reorders)
 * and, for the page viewer, a pager over the same pages ({@link #getPagerAdapter()}), with an "add" page at the end
 * when more pages may be added.
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.Holder> {

    public interface OnPageClickListener {
        void onPageClick(Page page, int position);
    }

    public interface OnPageRemoveListener {
        void onPageRemove(Page page, int position);
    }

    public interface OnPageOrderChangedListener {
        void onOrderChanged(List<Page> pageList);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView remove;

        Holder(FrameLayout root, ImageView image, TextView remove) {
            super(root);
            this.image = image;
            this.remove = remove;
        }
    }

    private final Context context;
    private final List<Page> pages = new ArrayList<>();
    private boolean showAddItem;
    private int editMode;
    private OnPageClickListener clickListener;
    private OnPageRemoveListener removeListener;
    private OnPageOrderChangedListener orderListener;
    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size() + (showAddItem ? 1 : 0);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v;
            if (position >= pages.size()) {
                TextView add = new TextView(context);
                add.setText("+");
                add.setTextSize(48);
                add.setGravity(Gravity.CENTER);
                v = add;
            } else {
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setImageBitmap(load(pages.get(position), false));
                v = iv;
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    public PageAdapter(Context context) {
        this.context = context;
    }

    private static Bitmap load(Page page, boolean preview) {
        String path = preview && page.getPreviewFilePath() != null ? page.getPreviewFilePath() : page.getResultFilePathFaultTolerance();
        if (path == null) {
            path = page.getContentFilePath();
        }
        if (path == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = preview ? 2 : 1;
        return BitmapFactory.decodeFile(path, o);
    }

    /** The viewer's pager over these pages. */
    public PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public void setPages(List<Page> list) {
        pages.clear();
        if (list != null) {
            pages.addAll(list);
        }
        notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
    }

    public List<Page> getPageList() {
        return new ArrayList<>(pages);
    }

    public int getPageCount() {
        return pages.size();
    }

    public List<String> getPageIds() {
        List<String> ids = new ArrayList<>();
        for (Page p : pages) {
            ids.add(p.getPageId());
        }
        return ids;
    }

    public void removePage(String pageId) {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pageId != null && pageId.equals(pages.get(i).getPageId())) {
                pages.remove(i);
            }
        }
        notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
    }

    /** Moves a page (drag); the order listener hears the new order. */
    public void movePage(int from, int to) {
        if (from < 0 || to < 0 || from >= pages.size() || to >= pages.size()) {
            return;
        }
        Collections.swap(pages, from, to);
        notifyItemMoved(from, to);
        pagerAdapter.notifyDataSetChanged();
        if (orderListener != null) {
            orderListener.onOrderChanged(getPageList());
        }
    }

    public boolean isEditMode() {
        return editMode != 0;
    }

    /** 0 = viewing; otherwise pages show their remove mark. */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setShowAddItem(boolean show) {
        this.showAddItem = show;
        pagerAdapter.notifyDataSetChanged();
    }

    public void setOnPageClickListener(OnPageClickListener l) {
        this.clickListener = l;
    }

    public void setOnPageRemoveListener(OnPageRemoveListener l) {
        this.removeListener = l;
    }

    public void setOnPageOrderChangedListener(OnPageOrderChangedListener l) {
        this.orderListener = l;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout root = new FrameLayout(context);
        int h = (int) (200 * context.getResources().getDisplayMetrics().density);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView remove = new TextView(context);
        remove.setText("\u2715");
        remove.setTextColor(Color.RED);
        remove.setTextSize(20);
        root.addView(remove, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new Holder(root, image, remove);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Page page = pages.get(position);
        holder.image.setImageBitmap(load(page, true));
        holder.remove.setVisibility(editMode != 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && editMode == 0) {
                    clickListener.onPageClick(page, holder.getAdapterPosition());
                }
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeListener != null) {
                    removeListener.onPageRemove(page, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
