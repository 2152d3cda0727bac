/*
 * Builds the photo picker grid cells in code, each a square frame with a centre-cropped thumbnail
 * and a check box in the top end corner. The hosting screen supplies the items through setItems
 * and three listeners. getView rebinds recycled cells and routes check box clicks to
 * OnCheckedListener, which may refuse them, and cell taps and long presses to the other two
 * listeners. The checked state lives on each LocalMedia, so it survives cell recycling.
 */
package com.photoselector.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordevan.pellaro.utils.AvatarLoader;
import com.photoselector.model.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the photo picker grid: a thumbnail with a check box (check box hidden when the
 * checkVisibility is GONE: single pick by tapping).
 */
public class PhotoSelectorAdapter extends BaseAdapter {

    /** A cell was tapped. */
    public interface OnItemClickListener {
        void onItemClick(int position, LocalMedia media);
    }

    /** A check box changed; return false to refuse (limit reached). */
    public interface OnCheckedListener {
        boolean onCheckedChanged(LocalMedia media, boolean checked);
    }

    /** A cell was long-pressed (preview). */
    public interface OnPreviewListener {
        void onPreview(int position, LocalMedia media);
    }

    private final Context context;
    /**
     * Holds the list given to the constructor when that list is not null, not a copy, so setItems
     * clears and refills the caller's list as well.
     */
    private final List<LocalMedia> items;
    private final int itemWidth;
    private final OnItemClickListener itemClickListener;
    private final OnCheckedListener checkedListener;
    private final OnPreviewListener previewListener;
    private final int maxSelect;
    private final int checkVisibility;

    public PhotoSelectorAdapter(Context context, ArrayList<LocalMedia> items, int itemWidth,
                                OnItemClickListener itemClickListener, OnCheckedListener checkedListener,
                                OnPreviewListener previewListener, int maxSelect, int checkVisibility) {
        this.context = context;
        this.items = items == null ? new ArrayList<LocalMedia>() : items;
        this.itemWidth = itemWidth;
        this.itemClickListener = itemClickListener;
        this.checkedListener = checkedListener;
        this.previewListener = previewListener;
        this.maxSelect = maxSelect;
        this.checkVisibility = checkVisibility;
    }

    /**
     * A null list empties the grid.
     */
    public void setItems(List<LocalMedia> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<LocalMedia> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LocalMedia getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout cell;
        ImageView image;
        CheckBox check;
        // Only frames this adapter built come back here, so child 0 is the image and child 1 the
        // check box, matching the order of the addView calls below.
        if (convertView instanceof FrameLayout) {
            cell = (FrameLayout) convertView;
            image = (ImageView) cell.getChildAt(0);
            check = (CheckBox) cell.getChildAt(1);
        } else {
            cell = new FrameLayout(context);
            // The cell is square, itemWidth by itemWidth; for example, a 1080 px wide screen with
            // four columns gives 270.
            cell.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.LTGRAY);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            check = new CheckBox(context);
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        final LocalMedia media = items.get(position);
        AvatarLoader.loadImage(image, media.getOriginalPath(), itemWidth, itemWidth);
        check.setVisibility(checkVisibility);
        // Any change listener is dropped before the bound state is set, so rebinding a recycled
        // box fires nothing.
        check.setOnCheckedChangeListener(null);
        check.setChecked(media.isChecked());
        final CheckBox box = check;
        // This is a click listener, not a change listener, so only user taps reach the check. By
        // the time onClick runs the box has already toggled, and want is its new state; a refusal
        // toggles it back, and acceptance stores it on the item.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean want = box.isChecked();
                // With no listener, every change is accepted.
                boolean ok = checkedListener == null || checkedListener.onCheckedChanged(media, want);
                if (!ok) {
                    box.setChecked(!want);
                } else {
                    media.setChecked(want);
                }
            }
        });
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // position and media are captured at bind time; a recycled cell gets new
                    // listeners on every bind.
                    itemClickListener.onItemClick(position, media);
                }
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (previewListener != null) {
                    previewListener.onPreview(position, media);
                    // Returns true only when a preview listener took the long press, so the tap
                    // listener does not also fire.
                    return true;
                }
                return false;
            }
        });
        return cell;
    }
}
