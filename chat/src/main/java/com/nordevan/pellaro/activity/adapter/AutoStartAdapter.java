/*
 * Shows IntentWrapper entries in a RecyclerView, each row a plain TextView labelled with the name
 * of the app that owns the wrapper's package. setData copies the given list but does not redraw,
 * so refresh must be called after it. Taps pass the wrapper and its bound position to an optional
 * listener.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevan.pellaro.autostart.IntentWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The system pages to open for auto-start: one row per page, named by its app.
 */
public class AutoStartAdapter extends RecyclerView.Adapter<AutoStartAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(IntentWrapper intentWrapper, int position);
    }

    private final Context context;
    private final List<IntentWrapper> data = new ArrayList<>();
    private OnItemClickListener listener;

    public AutoStartAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen.
     */
    public void setData(List<IntentWrapper> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(TextView view) {
            super(view);
            title = view;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Converts 16 dp to pixels by the screen density.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    /**
     * Asks the PackageManager for the app's label. If the lookup throws, for example for a package
     * that is not installed, or the label is null, the package name itself is shown.
     */
    private String labelOf(IntentWrapper wrapper) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(wrapper.getPackageName(), 0);
            CharSequence label = pm.getApplicationLabel(info);
            if (label != null) {
                return label.toString();
            }
        } catch (Exception ignored) {
        }
        return wrapper.getPackageName();
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final IntentWrapper wrapper = data.get(position);
        holder.title.setText(labelOf(wrapper));
        // Each bind sets a new listener that carries this bind's wrapper and position, replacing
        // the one the holder had before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(wrapper, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
